package com.renrolix.mprohori.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Draws one lazy-list item showing whether usage access and overlay access are granted, read from
 * the two states it holds.
 */
internal class ForensicPermissionsItem(
    private val hasUsageAccessDelegate: MutableState<Boolean>,
    private val hasOverlayAccessDelegate: MutableState<Boolean>,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        // Nothing changed and the composer allows skipping: reuse the previous output
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The trace start here and the end below must stay paired, so both are guarded by the
            // same check.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1338330549,
                    changed,
                    -1,
                    "com.renrolix.mprohori.ui.dashboard.DashboardScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DashboardScreen.kt:355)",
                )
            }

            AboutSectionHeader("Forensic Permissions", composer, 6)

            // The state is read during composition, so a change to it recomposes only this item.
            PermissionStatusRow(
                label = "Usage Access",
                isGranted = usageAccessValue(hasUsageAccessDelegate),
                composer = composer,
                changed = 6,
            )

            PermissionStatusRow(
                label = "Overlay Access",
                isGranted = overlayAccessValue(hasOverlayAccessDelegate),
                composer = composer,
                changed = 6,
            )

            // This must come after the last row so the trace section covers the whole item.
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
