/*
 * Records a failed request by setting a fixed network error message and ending loading.
 */
package com.renrolix.mprohori.ui.breach

import androidx.compose.runtime.MutableState

internal fun applyNetworkFailure(errorState: MutableState<String?>, isLoadingState: MutableState<Boolean>) {
    errorState.value = "Network error. Please try again later."
    isLoadingState.value = false
}
