/*
 * Draws one filter chip of a lazy row by index, showing the filter name with its count. Tapping
 * the chip writes that filter into the shared selected state. The same state drives the chip's
 * selected look and the bold weight of its label.
 */
package com.renrolix.mprohori.ui.results

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renrolix.mprohori.ui.theme.BrandBlue

class FilterChipItem(
    private val items: List<String>,
    private val filterCounts: Map<String, Int>,
    private val selectedFilter: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val filter = items[index]
        // A filter with no entry in the counts map shows zero, so a missing "X" is labelled "X
        // (0)".
        val count = filterCounts[filter] ?: 0
        // This is an exact string match, so only the chip equal to the current value is marked
        // selected.
        val isSelected = selectedFilter.value == filter

        // Remembered click handler, rebuilt when the state or the filter changes
        val onClick = remember(selectedFilter, filter) {
            { selectedFilter.value = filter }
        }

        FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = { FilterChipLabel(filter, count, selectedFilter)() },
            shape = RoundedCornerShape(12.dp),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = BrandBlue,
                selectedLabelColor = Color.White
            )
        )
    }
}
