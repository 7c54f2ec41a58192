/*
 * Builds the row renderer for a lazy list of AppInfo entries, where the shared expanded-package
 * state allows at most one expanded card.
 */
package com.renrolix.mprohori.ui.stats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.renrolix.mprohori.data.model.AppInfo

fun AppItemContent(items: List<AppInfo>, expandedPackageState: MutableState<String?>, analysisDataState: MutableState<Map<String, Any>?>, isAnalysisLoadingState: MutableState<Boolean>): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val item: AppInfo = items[index]
    val expandedPackage: String? = expandedPackageState.value
    val isExpanded: Boolean = item.packageName == expandedPackage
    val data: Map<String, Any>? = if (isExpanded) analysisDataState.value else null
    val isLoading: Boolean = isExpanded && isAnalysisLoadingState.value
    val onToggle = remember(item) {
        { expandedPackageState.value = if (expandedPackageState.value == item.packageName) null else item.packageName }
    }
    AnalysisAppCard(item, isExpanded, data, isLoading, onToggle)
}
