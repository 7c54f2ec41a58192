package com.renrolix.mprohori.data.repository

import android.Manifest
import android.app.usage.NetworkStats
import android.app.usage.NetworkStatsManager
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.PermissionInfo
import android.net.ConnectivityManager
import android.os.Build
import android.text.format.Formatter
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.domain.analyzer.RiskAnalyzer
import com.renrolix.mprohori.ui.dashboard.checkUsageAccess
import com.renrolix.mprohori.ui.stats.getRiskLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.security.MessageDigest

/**
 * Reads the device through Android's own services: the installed packages, their usage and traffic.
 */
class DeviceRepository(private val context: Context) {
    private val pm = context.packageManager
    private val analyzer = RiskAnalyzer()

    // Package prefixes of well-known advertising SDKs, found among an app's declared components.
    private val adSdkPrefixes = mapOf(
        "com.google.android.gms.ads" to "Google AdMob",
        "com.facebook.ads" to "Meta Audience Network",
        "com.unity3d.ads" to "Unity Ads",
        "com.applovin" to "AppLovin",
        "com.ironsource" to "ironSource",
        "com.vungle" to "Vungle",
        "com.startapp" to "Start.io"
    )

    suspend fun getInstalledApps(): List<AppInfo> = withContext(Dispatchers.IO) {
        @Suppress("DEPRECATION")
        pm.getInstalledPackages(PackageManager.GET_PERMISSIONS).map { toAppInfo(it) }.sortedBy { it.name.lowercase() }
    }

    private fun toAppInfo(pkg: PackageInfo): AppInfo {
        val app = AppInfo(
            name = pkg.applicationInfo?.loadLabel(pm)?.toString() ?: pkg.packageName,
            packageName = pkg.packageName,
            icon = pkg.applicationInfo?.loadIcon(pm),
            isPlayStore = installerOf(pkg.packageName) == "com.android.vending",
            isHidden = pm.getLaunchIntentForPackage(pkg.packageName) == null,
            sensitivity = "",
            permissions = pkg.requestedPermissions?.toList() ?: emptyList(),
            lastUpdateTime = pkg.lastUpdateTime,
            versionName = pkg.versionName ?: ""
        )
        return app.copy(sensitivity = analyzer.analyze(app).name)
    }

    private fun installerOf(packageName: String): String? = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            pm.getInstallSourceInfo(packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            pm.getInstallerPackageName(packageName)
        }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun hasUsageStatsPermission(): Boolean = checkUsageAccess(context)

    /** Foreground milliseconds per app in the window, most first; apps with none are left out. */
    suspend fun getAppsByActiveTime(start: Long, end: Long): List<Pair<AppInfo, Long>> {
        val times = foregroundTimes(start, end)
        return getInstalledApps().map { it to (times[it.packageName] ?: 0L) }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
    }

    /** Apps that moved data in the window while barely in the foreground, as getRiskLevel rates them. */
    suspend fun getUnusualDataActivity(start: Long, end: Long): List<UnusualAppReport> {
        val times = foregroundTimes(start, end)
        val bytes = bytesByUid(start, end)
        return getInstalledApps().mapNotNull { app ->
            val total = uidOf(app.packageName)?.let { bytes[it] } ?: 0L
            val activeTime = times[app.packageName] ?: 0L
            val label = getRiskLevel(activeTime, total).first
            val level = RISK_LABELS.indexOf(label)
            if (level > 0) UnusualAppReport(app, activeTime, total, label, level) else null
        }.sortedWith(compareByDescending<UnusualAppReport> { it.riskLevel }.thenByDescending { it.totalBytes })
    }

    /** Bytes each app moved in the window, most first; apps that moved none are left out. */
    suspend fun getAppsByDataUsage(start: Long, end: Long): List<Pair<AppInfo, Long>> {
        val bytes = bytesByUid(start, end)
        return getInstalledApps().map { it to (uidOf(it.packageName)?.let { uid -> bytes[uid] } ?: 0L) }
            .filter { it.second > 0 }
            .sortedByDescending { it.second }
    }

    private fun foregroundTimes(start: Long, end: Long): Map<String, Long> {
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        return usm.queryAndAggregateUsageStats(start, end).mapValues { it.value.totalTimeInForeground }
    }

    private fun bytesByUid(start: Long, end: Long): Map<Int, Long> =
        trafficByUid(start, end).mapValues { (_, traffic) -> traffic.first + traffic.second }

    // Bytes received and sent, apart, per uid over Wi-Fi and mobile in the window; a network whose
    // stats can't be read counts nothing.
    private fun trafficByUid(start: Long, end: Long): Map<Int, Pair<Long, Long>> {
        val nsm = context.getSystemService(Context.NETWORK_STATS_SERVICE) as NetworkStatsManager
        val totals = mutableMapOf<Int, Pair<Long, Long>>()
        for (type in listOf(ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE)) {
            try {
                nsm.querySummary(type, null, start, end).use { stats ->
                    val bucket = NetworkStats.Bucket()
                    while (stats.getNextBucket(bucket)) {
                        totals.merge(bucket.uid, bucket.rxBytes to bucket.txBytes) { a, b -> a.first + b.first to a.second + b.second }
                    }
                }
            } catch (e: Exception) {
                continue
            }
        }
        return totals
    }

    private fun uidOf(packageName: String): Int? = try {
        pm.getApplicationInfo(packageName, 0).uid
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun formatFileSize(bytes: Long): String = Formatter.formatFileSize(context, bytes)

    /** The app's traffic up to now over Wi-Fi and mobile, formatted; "0 B" where there is none. */
    fun getRealTimeTraffic(packageName: String): Map<String, String> {
        val (received, sent) = uidOf(packageName)?.let { trafficByUid(0, System.currentTimeMillis())[it] } ?: (0L to 0L)
        fun format(bytes: Long) = if (bytes <= 0) "0 B" else formatFileSize(bytes)
        return mapOf(
            "Uploaded" to format(sent),
            "Downloaded" to format(received)
        )
    }

    /** The apps with a known advertising SDK among their components, or the overlay permission. */
    suspend fun getAdwareScanResults(): List<Pair<AppInfo, List<String>>> {
        val flags = PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or
            PackageManager.GET_RECEIVERS or PackageManager.GET_PROVIDERS
        return getInstalledApps().mapNotNull { app ->
            val components = try {
                @Suppress("DEPRECATION")
                val pkg = pm.getPackageInfo(app.packageName, flags)
                listOfNotNull(pkg.activities, pkg.services, pkg.receivers, pkg.providers).flatMap { it.map { c -> c.name } }
            } catch (e: PackageManager.NameNotFoundException) {
                emptyList()
            }
            val found = adSdkPrefixes.filter { (prefix, _) -> components.any { it.startsWith(prefix) } }
                .map { "${it.value} SDK found in components" }
            val overlay = if (Manifest.permission.SYSTEM_ALERT_WINDOW in app.permissions) {
                listOf("Can draw over other apps (overlay permission)")
            } else emptyList()
            (found + overlay).takeIf { it.isNotEmpty() }?.let { app to it }
        }
    }

    /** The rows App Analysis shows, in display order; empty when the package can't be read. */
    suspend fun getDetailedAppAnalysis(packageName: String): Map<String, Any> = withContext(Dispatchers.IO) {
        val pkg = try {
            @Suppress("DEPRECATION")
            pm.getPackageInfo(
                packageName,
                PackageManager.GET_PERMISSIONS or if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    PackageManager.GET_SIGNING_CERTIFICATES
                } else PackageManager.GET_SIGNATURES
            )
        } catch (e: PackageManager.NameNotFoundException) {
            return@withContext emptyMap()
        }
        val appInfo = pkg.applicationInfo ?: return@withContext emptyMap()
        val version = pkg.versionName ?: "*"
        val parts = packageName.split(".")
        val dangerous = pkg.requestedPermissions.orEmpty().count { perm ->
            try {
                pm.getPermissionInfo(perm, 0).protection == PermissionInfo.PROTECTION_DANGEROUS
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }
        @Suppress("DEPRECATION")
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            pkg.signingInfo?.apkContentsSigners
        } else pkg.signatures
        val hash = signatures?.firstOrNull()?.let { sig ->
            MessageDigest.getInstance("SHA-256").digest(sig.toByteArray()).joinToString(":") { "%02X".format(it) }
        } ?: "Unavailable"
        linkedMapOf(
            "Version" to version,
            "Target SDK" to appInfo.targetSdkVersion,
            "Min SDK" to appInfo.minSdkVersion,
            "Installer" to (installerOf(packageName) ?: "Unknown"),
            "CPE" to "cpe:2.3:a:${parts.getOrElse(1) { parts[0] }}:${parts.last()}:${version.replace(' ', '_')}:*:*:*:*:android:*:*",
            "Risk Score" to dangerous,
            "Signature Hash (SHA-256)" to hash
        )
    }

    private companion object {
        // getRiskLevel's labels in rising order; a report's riskLevel is its label's place here.
        val RISK_LABELS = listOf("SAFE", "SUSPICIOUS ACTIVITY", "POTENTIAL SENSITIVE")
    }
}
