/*
 * Builds a chip label as the filter name followed by its count, for example "Apps (3)", in bold
 * only while the shared selected state equals this filter.
 */
package com.renrolix.mprohori.ui.results

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class FilterChipLabel(
    private val filter: String,
    private val count: Int,
    private val selectedFilter: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Text(
            text = "$filter ($count)",
            fontWeight = if (selectedFilter.value == filter) FontWeight.Bold else FontWeight.Normal
        )
    }
}
