/*
 * Places the scan panel as one lazy-list entry: a GlassPanel padded on both sides and stretched to
 * full width, whose content is built by AppStatsScreenPanelContent. Every constructor value is
 * handed on unchanged. The State holders are passed as holders rather than read here, so their
 * values are read inside the panel composables that use them.
 */
package com.renrolix.mprohori.ui.stats

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.scanner.ScannerViewModel

internal class AppStatsScreenItem(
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
    // Lazy list item holding the scan panel
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Padding comes before fillMaxWidth, so the panel fills the width left after 24dp is taken
        // from each side, which is the parent width minus 48dp.
        GlassPanel(
            modifier = Modifier.padding(horizontal = 24.dp).fillMaxWidth()
        ) {
            // A new content object is made on each composition of this item. It is invoked with
            // the panel lambda's receiver as its column scope.
            AppStatsScreenPanelContent(
                isScanning,
                viewModel,
                rotation,
                currentlyScanningApp,
                allApps,
                lastScanTime,
                interactionSource,
                navController,
                playStoreCount,
                otherCount
            )(this)
        }
    }
}
