/*
 * Renders a "Forensic Permissions" header and then a granted or not-granted row for usage access
 * and one for overlay access. Each row reads its flag from a MutableState that the caller owns.
 */
package com.renrolix.mprohori.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ForensicPermissionsItem(
    private val hasUsageAccessState: MutableState<Boolean>,
    private val hasOverlayAccessState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        AboutSectionHeader("Forensic Permissions")

        // Reading .value here during composition makes Compose recompose this item whenever the
        // caller changes that flag.
        PermissionStatusRow(
            label = "Usage Access",
            granted = hasUsageAccessState.value,
        )

        PermissionStatusRow(
            label = "Overlay Access",
            granted = hasOverlayAccessState.value,
        )
    }
}
