package com.renrolix.mprohori.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Draws the maintenance section of a lazy list with the last update text.
 */
internal class MaintenanceItem(
    private val lastUpdate: String?,
) : Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(itemScope: LazyItemScope, composer: Composer, changed: Int) {
        // Nothing changed and the composer allows skipping: reuse the previous output
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1455967318,
                    changed,
                    -1,
                    "com.renrolix.mprohori.ui.dashboard.DashboardScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (DashboardScreen.kt:360)",
                )
            }
            // Header and row are emitted in this order on every run that is not skipped.
            AboutSectionHeader("Maintenance", composer, 6)
            // Precondition: lastUpdate must be non-null here, or this throws a
            // NullPointerException during composition.
            AboutInfoRow("Last Update", lastUpdate!!, composer, 6)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
