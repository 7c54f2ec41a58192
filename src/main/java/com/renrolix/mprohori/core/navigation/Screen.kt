package com.renrolix.mprohori.core.navigation

sealed class Screen(val route: String) {
    data object Dashboard : Screen("dashboard")
    data object Scanner : Screen("scanner")
    data object Results : Screen("results")
    data object AppDetail : Screen("app_detail")
    data object HiddenApps : Screen("hidden_apps")
    data object Advisor : Screen("advisor")
    data object ThreatAnalyzer : Screen("threat_analyzer")
    data object AppStats : Screen("app_stats")
    data object GhostApps : Screen("ghost_apps")
    data object AppUpdate : Screen("app_update")
    data object AppAnalysis : Screen("app_analysis")
    data object AdwareScan : Screen("adware_scan")
    data object BreachCheck : Screen("breach_check")
}
