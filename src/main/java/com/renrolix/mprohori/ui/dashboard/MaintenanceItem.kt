/*
 * Renders a "Maintenance" header followed by one row that shows the last-update text given to the
 * constructor.
 */
package com.renrolix.mprohori.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class MaintenanceItem(
    private val lastUpdate: String?,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AboutSectionHeader("Maintenance")
        // The !! requires lastUpdate to be non-null when this runs; a null value throws
        // NullPointerException during composition.
        AboutInfoRow("Last Update", lastUpdate!!)
    }
}
