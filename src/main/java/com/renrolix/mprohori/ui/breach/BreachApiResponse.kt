/*
 * Maps an error-bearing JSON reply onto UI state: "Not found" yields an empty zero-count result,
 * other text an error message, and loading ends in every case.
 */
package com.renrolix.mprohori.ui.breach

import androidx.compose.runtime.MutableState
import org.json.JSONObject

internal fun applyApiResponse(
    json: JSONObject,
    resultState: MutableState<BreachResult?>,
    errorState: MutableState<String?>,
    isLoadingState: MutableState<Boolean>
) {
    val errorMsg = json.optString("error", "")
    if (errorMsg.equals("Not found", ignoreCase = true)) {
        resultState.value =
            BreachResult(
                0,
                emptyList(),
                emptyList()
            )
    } else {
        // An absent or empty "error" value falls back to the rate-limit message.
        errorState.value =
            if (errorMsg.isNotEmpty()) {
                "API Error: $errorMsg"
            } else {
                "API rate limit reached. Try again later."
            }
    }
    isLoadingState.value = false
}
