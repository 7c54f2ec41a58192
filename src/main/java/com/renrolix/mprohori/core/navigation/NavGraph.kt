/*
 * Builds the app's navigation host, which starts on the dashboard and maps each route to its
 * screen. One DeviceRepository and one ScannerViewModel are created here and handed to the
 * destinations. The dashboard, scanner, results, app detail and app stats screens share the same
 * view model, so scan results and the selected app carry over between them. Most other screens get
 * only the repository, and breach check gets neither.
 */
package com.renrolix.mprohori.core.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.renrolix.mprohori.data.repository.DeviceRepository
import com.renrolix.mprohori.ui.advisor.SecurityAdvisorScreen
import com.renrolix.mprohori.ui.breach.BreachCheckScreen
import com.renrolix.mprohori.ui.dashboard.DashboardScreen
import com.renrolix.mprohori.ui.hidden.HiddenAppsScreen
import com.renrolix.mprohori.ui.results.AppDetailScreen
import com.renrolix.mprohori.ui.results.ResultsScreen
import com.renrolix.mprohori.ui.scanner.ScannerScreen
import com.renrolix.mprohori.ui.scanner.ScannerViewModel
import com.renrolix.mprohori.ui.stats.ActiveTimeStatsScreen
import com.renrolix.mprohori.ui.stats.AdwareScanScreen
import com.renrolix.mprohori.ui.stats.AppAnalysisScreen
import com.renrolix.mprohori.ui.stats.AppStatsScreen
import com.renrolix.mprohori.ui.stats.AppUpdateScreen
import com.renrolix.mprohori.ui.stats.DataUsageStatsScreen
import com.renrolix.mprohori.ui.stats.UnusualDataActivityScreen
import com.renrolix.mprohori.ui.threatanalyzer.ThreatAnalyzerScreen

@Composable
fun NavGraph(navController: NavHostController) {
    val context = LocalContext.current
    // remember keeps one repository across recompositions, so screens do not each build their own
    // instance.
    val repository = remember { DeviceRepository(context) }

    // The scanner view model takes constructor arguments, so it needs its own factory
    val scannerViewModel: ScannerViewModel = viewModel(
        factory = object : ViewModelProvider.Factory {
            // The factory builds a ScannerViewModel whatever modelClass asks for, and this call
            // only requests that type. The view model is scoped to the composition's
            // ViewModelStoreOwner, not to a back-stack entry, so it lives on while the user moves
            // between destinations.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ScannerViewModel(repository, context) as T
        }
    )

    NavHost(navController = navController, startDestination = Screen.Dashboard.route) {

        composable(Screen.Dashboard.route) {
            DashboardScreen(navController, scannerViewModel)
        }

        composable(Screen.Scanner.route) {
            ScannerScreen(navController, scannerViewModel)
        }

        // The filter is an optional query argument. Navigating to the bare Results route yields
        // "All", and appending "?filter=X" yields X.
        composable(
            route = Screen.Results.route + "?filter={filter}",
            arguments = listOf(
                navArgument("filter") { type = NavType.StringType; defaultValue = "All" }
            )
        ) { backStackEntry ->
            val filter = backStackEntry.arguments?.getString("filter") ?: "All"
            // collectAsState recomposes the results screen whenever the shared scan list changes.
            val scannedApps by scannerViewModel.scannedApps.collectAsState()
            ResultsScreen(navController, scannerViewModel, scannedApps, filter)
        }

        composable(Screen.AppDetail.route) {
            // This route carries no argument. The app shown comes from selectedApp in the shared
            // view model.
            val selectedApp by scannerViewModel.selectedApp.collectAsState()
            AppDetailScreen(navController, selectedApp, repository)
        }

        composable(Screen.HiddenApps.route) {
            HiddenAppsScreen(navController, repository)
        }

        composable(Screen.Advisor.route) {
            SecurityAdvisorScreen(navController, repository)
        }

        composable(Screen.ThreatAnalyzer.route) {
            ThreatAnalyzerScreen(navController, repository)
        }

        composable(Screen.AppStats.route) {
            AppStatsScreen(navController, scannerViewModel)
        }

        // This route and the next use literal strings rather than Screen entries, so any navigate
        // call must use exactly these strings.
        composable("active_time_stats") {
            ActiveTimeStatsScreen(navController, repository)
        }

        composable("data_usage_stats") {
            DataUsageStatsScreen(navController, repository)
        }

        // The GhostApps route opens the unusual data activity screen.
        composable(Screen.GhostApps.route) {
            UnusualDataActivityScreen(navController, repository)
        }

        composable(Screen.AppUpdate.route) {
            AppUpdateScreen(navController, repository)
        }

        composable(Screen.AppAnalysis.route) {
            AppAnalysisScreen(navController, repository)
        }

        composable(Screen.AdwareScan.route) {
            AdwareScanScreen(navController, repository)
        }

        composable(Screen.BreachCheck.route) {
            BreachCheckScreen(navController)
        }
    }
}
