/*
 * Draws a muted expand or collapse icon whose choice follows a shared expanded flag, so whatever
 * code toggles that state also flips the icon.
 */
package com.renrolix.mprohori.ui.results

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.renrolix.mprohori.ui.theme.TextMuted

internal class SensitivityIconContent(
    private val expanded: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Icon(
            imageVector = if (expanded.value) {
                Icons.Default.ExpandLess
            } else {
                Icons.Default.ExpandMore
            },
            contentDescription = null,
            tint = TextMuted
        )
    }
}
