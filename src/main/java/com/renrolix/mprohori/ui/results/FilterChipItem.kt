package com.renrolix.mprohori.ui.results

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.renrolix.mprohori.ui.theme.BrandBlue

class FilterChipItem(
    private val items: List<String>,
    private val filterCounts: Map<String, Int>,
    private val selectedFilter: MutableState<String>
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * Each call opens and closes the same replace group, so the group stack stays balanced for
     * every item.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
        val filter = items[index]
        composer.startReplaceGroup(-2116570299)
        val count = filterCounts[filter] ?: 0
        val isSelected = selectedFilter.value == filter

        // Remembered click handler, rebuilt when the state or the filter changes
        composer.startReplaceGroup(-761008608)
        // Uses "or", not "||", so both changed calls always run and both slots are recorded on
        // every pass.
        val invalid = composer.changed(selectedFilter) or composer.changed(filter)
        var remembered = composer.rememberedValue()
        // Empty marks a slot not yet written, so the first composition of this item always stores
        // a handler.
        if (invalid || remembered === Composer.Empty) {
            // Writes the filter captured for this item, so a stale handler would select the wrong
            // chip.
            remembered = { selectedFilter.value = filter }
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        composer.endReplaceGroup()

        // A filter missing from filterCounts is shown with a count of 0.
        FilterChip(
            selected = isSelected,
            onClick = onClick,
            label = rememberComposableLambda(
                -107067709,
                true,
                FilterChipLabel(filter, count, selectedFilter),
                composer = composer,
                changed1 = 54
            ),
            shape = RoundedCornerShape(12.dp),
            colors = FilterChipDefaults.filterChipColors(
                selectedContainerColor = BrandBlue,
                selectedLabelColor = Color.White,
                composer = composer,
                changed1 = 817889280
            ),
            composer = composer,
            changed1 = 384
        )
        composer.endReplaceGroup()
    }
}
