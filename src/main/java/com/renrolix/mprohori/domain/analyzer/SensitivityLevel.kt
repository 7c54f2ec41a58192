/*
 * Three ratings, from most to least sensitive, each carrying a display label and a theme color;
 * AppInfo compares ratings by the constant's name, not its label.
 */
package com.renrolix.mprohori.domain.analyzer

import androidx.compose.ui.graphics.Color
import com.renrolix.mprohori.ui.theme.statusDanger
import com.renrolix.mprohori.ui.theme.statusSafe
import com.renrolix.mprohori.ui.theme.statusWarning

enum class SensitivityLevel(val label: String, val color: Color) {
    HIGH("High Sensitivity", statusDanger),
    MEDIUM("Medium Sensitivity", statusWarning),
    LOW("Low Sensitivity", statusSafe)
}
