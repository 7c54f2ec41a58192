/*
 * Holds the analyzed app list and renders the entry at a given index as a ThreatAppCard inside a
 * lazy list item scope.
 */
package com.renrolix.mprohori.ui.threatanalyzer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.domain.analyzer.ThreatPattern

internal class ThreatAppItems(
    private val items: List<Pair<AppInfo, List<ThreatPattern>>>,
) {
    @Composable
    private fun LazyItemScope.ItemContent(index: Int) {
        val (app, patterns) = items[index]
        ThreatAppCard(app, patterns)
    }
}
