/*
 * Holds one installed app's details as an immutable value; isHighRisk matches only the exact enum
 * name text, so a label such as "High Sensitivity" counts as not high.
 */
package com.renrolix.mprohori.data.model

import android.graphics.drawable.Drawable
import com.renrolix.mprohori.domain.analyzer.SensitivityLevel

data class AppInfo(
    val name: String,
    val packageName: String,
    val icon: Drawable?,
    val isPlayStore: Boolean,
    val isHidden: Boolean,
    val sensitivity: String,
    val permissions: List<String> = emptyList(),
    val lastUpdateTime: Long = 0L,
    val versionName: String = ""
) {
    // sensitivity holds a SensitivityLevel's name, as the repository stores RiskAnalyzer's rating.
    val isHighRisk: Boolean get() = sensitivity == SensitivityLevel.HIGH.name
}
