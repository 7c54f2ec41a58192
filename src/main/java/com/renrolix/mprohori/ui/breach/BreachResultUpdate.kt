/*
 * Stores a successful lookup as one result built from the given count, fields and sources, then
 * clears the loading flag.
 */
package com.renrolix.mprohori.ui.breach

import androidx.compose.runtime.MutableState

internal fun applyBreachResult(
    found: Int,
    fields: List<String>,
    sources: List<BreachSource>,
    resultState: MutableState<BreachResult?>,
    isLoadingState: MutableState<Boolean>
) {
    resultState.value =
        BreachResult(
            found,
            fields,
            sources
        )
    isLoadingState.value = false
}
