/*
 * Loads the installed apps and keeps, for each app, only the detected patterns that pass
 * isPatternPermissionGranted. It drops apps left with no patterns and publishes the rest sorted by
 * pattern count, largest first, then clears the loading flag.
 */
package com.renrolix.mprohori.ui.threatanalyzer

import android.content.Context
import androidx.compose.runtime.MutableState
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.data.repository.DeviceRepository
import com.renrolix.mprohori.domain.analyzer.RiskAnalyzer
import com.renrolix.mprohori.domain.analyzer.ThreatPattern

suspend fun loadThreatApps(
    repository: DeviceRepository,
    analyzer: RiskAnalyzer,
    context: Context,
    appsWithThreats: MutableState<List<Pair<AppInfo, List<ThreatPattern>>>>,
    isLoading: MutableState<Boolean>
) {
    val allApps = repository.getInstalledApps()
    appsWithThreats.value = allApps
        .map { app ->
            app to analyzer.detectPatterns(app)
                .filter { isPatternPermissionGranted(context, app.packageName, it) }
        }
        .filter { it.second.isNotEmpty() }
        .sortedByDescending { it.second.size }
    // This runs only after the list is assigned, so an exception thrown above leaves loading true.
    isLoading.value = false
}
