/*
 * Shows a filter's label as its name plus its count, e.g. "All (5)", in bold only when the shared
 * selected value equals this filter.
 */
package com.renrolix.mprohori.ui.threatanalyzer

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

@Composable
private fun FilterChipLabel(
    filter: String,
    count: Int,
    selectedFilter: MutableState<String>,
) {
    Text(
        text = "$filter ($count)",
        fontWeight = if (selectedFilter.value == filter) FontWeight.Bold else FontWeight.Normal,
    )
}
