package com.renrolix.mprohori.data.model

import android.graphics.drawable.Drawable

/**
 * sensitivity is stored as text; permissions defaults to empty, so such an app scores on its
 * install source alone.
 */
data class AppInfo(
    val name: String,
    val packageName: String,
    val icon: Drawable?,
    val isPlayStore: Boolean,
    val isHidden: Boolean,
    val sensitivity: String,
    val permissions: List<String> = emptyList(),
    val lastUpdateTime: Long = 0L
)
