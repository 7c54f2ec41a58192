/*
 * Lays out the scan panel top to bottom: an animated switch between the scanning view and the scan
 * button, a row of two tappable install-source counts, and a last-scan line. The scanning flag
 * decides which view AppStatsScreenScanContent draws. The counts are plain integers taken from the
 * caller, while the scan time and app list are read from State holders, so changes to them
 * recompose the panel. Tapping a count opens the Results route with that count's filter string as
 * a query argument.
 */
package com.renrolix.mprohori.ui.stats

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.core.navigation.Screen
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.ui.results.PLAY_STORE_FILTER
import com.renrolix.mprohori.ui.results.SIDELOADED_FILTER
import com.renrolix.mprohori.ui.scanner.ScannerViewModel
import com.renrolix.mprohori.ui.theme.BrandBlue
import com.renrolix.mprohori.ui.theme.TextMain
import com.renrolix.mprohori.ui.theme.TextMuted

/**
 * The scan panel's content: the scan state, the Play Store and other counts, each opening Results
 * filtered to that install source, and the last scan time.
 */
internal class AppStatsScreenPanelContent(
    private val isScanning: State<Boolean>,
    private val viewModel: ScannerViewModel,
    private val rotation: State<Float>,
    private val currentlyScanningApp: State<AppInfo?>,
    private val allApps: State<List<AppInfo>>,
    private val lastScanTime: State<String?>,
    private val interactionSource: MutableInteractionSource,
    private val navController: NavHostController,
    private val playStoreCount: Int,
    private val otherCount: Int
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // Content is centred horizontally inside a 20dp inner padding.
        Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // AnimatedContent animates whenever isScanning flips and calls the lambda with each
            // state it shows. During the transition the outgoing view therefore keeps drawing its
            // own value rather than the new one.
            AnimatedContent(targetState = isScanning.value, label = "stats_scan") { scanning ->
                AppStatsScreenScanContent(viewModel, rotation, currentlyScanningApp, allApps)(this, scanning)
            }
            Spacer(Modifier.height(20.dp))
            // SpaceEvenly gives equal gaps before, between and after the two counts.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                // Each filter constant serves both as the label under its number and as the query
                // value sent to Results.
                SourceCount(PLAY_STORE_FILTER, playStoreCount)
                SourceCount(SIDELOADED_FILTER, otherCount)
            }
            Spacer(Modifier.height(12.dp))
            // A null time, with no scan recorded, shows as "Never".
            Text("Last scan: ${lastScanTime.value ?: "Never"}", color = TextMuted, fontSize = 12.sp)
        }
    }

    /**
     * One count column. Tapping anywhere in it navigates, and both columns report their presses to
     * the same shared interaction source.
     */
    @Composable
    private fun SourceCount(filter: String, count: Int) {
        // With indication = null there is no visual press feedback, so a tap shows nothing before
        // navigation happens.
        Column(
            Modifier.clickable(interactionSource = interactionSource, indication = null) {
                // The filter is URL-encoded so that spaces or reserved characters in it stay one
                // query value. For example, a route "results" with filter "a b" becomes
                // "results?filter=a%20b".
                navController.navigate("${Screen.Results.route}?filter=${Uri.encode(filter)}")
            },
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("$count", color = BrandBlue, fontSize = 26.sp, fontWeight = FontWeight.Black)
            Text(filter, color = TextMain, fontSize = 12.sp)
        }
    }
}
