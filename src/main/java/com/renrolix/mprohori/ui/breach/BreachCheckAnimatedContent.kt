/*
 * Builds the scrolling body of the breach check from two state holders: an optional error row,
 * then the result rows. Both appear together if both states are set.
 */
package com.renrolix.mprohori.ui.breach

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun AnimatedVisibilityScope.BreachCheckAnimatedContent(
    errorState: MutableState<String?>,
    resultState: MutableState<BreachResult?>
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The states are read inside the list builder, so the rows follow their current values.
        val error = errorState.value
        if (error != null) {
            item {
                BreachErrorItem(
                    message = error
                )
            }
        }
        val result = resultState.value
        if (result != null) {
            item {
                BreachResultSummary(
                    result = result
                )
            }
            // The warning and closing note appear only when found is above zero, so a zero result
            // shows just the summary and any sources.
            if (result.found > 0) {
                item {
                    BreachFoundWarning()
                }
            }
            // Adds one card per source, in list order, between the warning and the note.
            items(result.sources) { source ->
                SourceCard(
                    source = source
                )
            }
            if (result.found > 0) {
                item {
                    BreachSourcesNote()
                }
            }
        }
    }
}
