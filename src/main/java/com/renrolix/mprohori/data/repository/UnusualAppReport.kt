/*
 * Bundles an AppInfo with its active milliseconds, byte total, and risk label and level.
 */
package com.renrolix.mprohori.data.repository

import com.renrolix.mprohori.data.model.AppInfo

data class UnusualAppReport(
    val app: AppInfo,
    val activeTimeMs: Long,
    val totalBytes: Long,
    val riskLabel: String,
    val riskLevel: Int
)
