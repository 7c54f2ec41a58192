/*
 * Describes one detected risk combination with a title, an explanation and a badge color.
 */
package com.renrolix.mprohori.domain.analyzer

import androidx.compose.ui.graphics.Color

data class ThreatPattern(
    val name: String,
    val description: String,
    val color: Color
)
