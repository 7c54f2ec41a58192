package com.renrolix.mprohori.core.update

/**
 * One release as the update manifest describes it; versionCode is compared with the installed one.
 */
data class UpdateInfo(
    val versionCode: Long,
    val versionName: String,
    val releaseNotes: String,
    val apkUrl: String,
    val forceUpdate: Boolean
)
