/*
 * Click handler object that, when invoked, stores its filter as the current value of the shared
 * selection state.
 */
package com.renrolix.mprohori.ui.threatanalyzer

import androidx.compose.runtime.MutableState

internal class FilterSelectClick(
    private val filter: String,
    private val selectedFilter: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        selectedFilter.value = filter
    }
}
