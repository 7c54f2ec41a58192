package com.renrolix.mprohori.ui.stats

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

import com.renrolix.mprohori.data.model.AppInfo

fun AppItemContent(items: List<AppInfo>, expandedPackageState: MutableState<String?>, analysisDataState: MutableState<Map<String, Any?>?>, isAnalysisLoadingState: MutableState<Boolean>): Function4<LazyItemScope, Int, Composer, Int, Unit> = object  : Function4<LazyItemScope, Int, Composer, Int, Unit> {
  operator override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) {
  sourceInformation(composer, "C152@7074L22:LazyDsl.kt#428nma")
  // Record whether scope and index changed, unless the caller already reported it
  var dirty: Int = if ((changed and 0b0110 /* 6 */) == 0) (if (composer.changed(scope)) 4 else 2) or changed else changed
  if ((changed and 0x30) == 0) {
    dirty = dirty or (if (composer.changed(index)) 32 else 16)
  }
  // Mask 0x93 with result 146 means scope and index are both unchanged and the upper bit is clear;
  // only then may the whole item be skipped.
  if ((dirty and 0x93) == 146 && composer.skipping) {
    composer.skipToGroupEnd()
  } else {
    if (isTraceInProgress()) {
      traceEventStart(-632812321, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:152)")
    }
    val item: AppInfo = items[index]
    composer.startReplaceGroup(760656385)
    val expandedPackage: String? = getExpandedPackage(expandedPackageState)
    val isExpanded: Boolean = item.packageName == expandedPackage
    val data: Map<String, Any?>? = if (isExpanded) getAnalysisData(analysisDataState) else null
    // Loading only shows on the expanded row, so other cards never display a spinner.
    val isLoading: Boolean = isExpanded && isAnalysisLoading(isAnalysisLoadingState)
    composer.startReplaceGroup(-668187480)
    val changedInstance: Boolean = composer.changedInstance(item)
    var remembered: Any? = composer.rememberedValue()
    // The toggle lambda is rebuilt when the item instance changes, otherwise it would keep
    // toggling the old item's package.
    if (changedInstance || remembered === Composer.Empty) {
      remembered = {
        setExpandedPackage(expandedPackageState, if (getExpandedPackage(expandedPackageState) == item.packageName) null else item.packageName)
      }
      composer.updateRememberedValue(remembered)
    }
    val onToggle = remembered as () -> Unit
    composer.endReplaceGroup()
    AnalysisAppCard(item, isExpanded, data, isLoading, onToggle, composer, 0)
    composer.endReplaceGroup()
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}

}
