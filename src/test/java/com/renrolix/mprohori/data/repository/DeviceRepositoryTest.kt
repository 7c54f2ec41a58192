/*
 * Exercises DeviceRepository against a device built through TestDevice. The tests check its app
 * list, its usage-access check, active-time ranking, unusual-traffic reports, per-app traffic, the
 * adware scan and the detailed analysis map. JUnit makes a new instance for each test, so
 * repository and now are fresh each time. Usage stamped at now - 5 000 therefore falls inside the
 * one-hour windows that end at now.
 */
package com.renrolix.mprohori.data.repository

import android.Manifest.permission.CAMERA
import android.Manifest.permission.INTERNET
import android.Manifest.permission.SYSTEM_ALERT_WINDOW
import com.renrolix.mprohori.TestDevice
import com.renrolix.mprohori.TestDevice.context
import com.renrolix.mprohori.domain.analyzer.SensitivityLevel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceRepositoryTest {
    private val repository = DeviceRepository(context)
    private val now = System.currentTimeMillis()

    /**
     * single throws if the package is missing or listed twice, so each lookup also checks that it
     * appears exactly once.
     */
    private fun app(packageName: String) = runBlocking { repository.getInstalledApps() }.single { it.packageName == packageName }

    @Test
    fun installedAppsCarryInstallSourceLauncherEntryPermissionsAndRating() {
        TestDevice.install("com.example.store", "Store App", permissions = listOf(INTERNET))
        TestDevice.install("com.example.side", "Side App", installer = "com.example.other", launchable = false, permissions = listOf(CAMERA))

        val names = runBlocking { repository.getInstalledApps() }.map { it.name }
        // The list must come back sorted by name, ignoring case.
        assertEquals(names.sortedBy { it.lowercase() }, names)
        val store = app("com.example.store")
        val side = app("com.example.side")
        // Installed from com.android.vending with a launcher entry, so it counts as a Play Store
        // app and not hidden. INTERNET alone keeps it LOW.
        assertTrue(store.isPlayStore)
        assertFalse(store.isHidden)
        assertEquals(SensitivityLevel.LOW.name, store.sensitivity)
        assertEquals("2.4.1", store.versionName)
        // A different installer and no launcher entry make this app not a Play Store app and
        // hidden. By RiskAnalyzerTest, CAMERA scores 3 and an off-store source adds 5, so 8 gives
        // HIGH.
        assertFalse(side.isPlayStore)
        assertTrue(side.isHidden)
        assertEquals(listOf(CAMERA), side.permissions)
        assertEquals(SensitivityLevel.HIGH.name, side.sensitivity)
        assertTrue(side.isHighRisk)
    }

    @Test
    fun usageAccessFollowsTheAppOp() {
        TestDevice.usageAccess(false)
        // MODE_IGNORED on the app op reads as no usage access.
        assertFalse(repository.hasUsageStatsPermission())
        TestDevice.usageAccess(true)
        assertTrue(repository.hasUsageStatsPermission())
    }

    @Test
    fun activeTimeListsAppsWithForegroundTimeMostFirst() = runBlocking {
        TestDevice.install("com.example.a", "A")
        TestDevice.install("com.example.b", "B")
        TestDevice.install("com.example.c", "C")
        TestDevice.foregroundTime("com.example.a", 60_000, now - 5_000)
        TestDevice.foregroundTime("com.example.b", 120_000, now - 5_000)

        val active = repository.getAppsByActiveTime(now - 3_600_000, now)
        // Apps are ranked by foreground time with the longest first. C has no usage entry, so it
        // is left out rather than listed with zero.
        assertEquals(listOf("com.example.b" to 120_000L, "com.example.a" to 60_000L), active.map { it.first.packageName to it.second })
        // The window from two hours ago to one hour ago does not contain stats stamped five
        // seconds ago, so the result is empty.
        assertEquals(emptyList<Any>(), repository.getAppsByActiveTime(now - 7_200_000, now - 3_600_000))
    }

    @Test
    fun unusualDataActivityReportsAppsMovingDataWhileInactive() = runBlocking {
        // The worked case. Ghost moves 8 + 4 = 12 MB with no foreground time, so it is reported at
        // level 2. Busy was used for 20 s and received 6 MB, so it is reported at level 1. Used
        // ran for 600 s, so its 50 MB is not flagged. The reports come back with ghost first.
        val mb = 1024L * 1024
        TestDevice.install("com.example.ghost", "Ghost", uid = 10101)
        TestDevice.install("com.example.busy", "Busy", uid = 10102)
        TestDevice.install("com.example.used", "Used", uid = 10103)
        TestDevice.foregroundTime("com.example.busy", 20_000, now - 5_000)
        TestDevice.foregroundTime("com.example.used", 600_000, now - 5_000)
        TestDevice.wifiTraffic(TestDevice.Traffic(10101, 8 * mb, 4 * mb), TestDevice.Traffic(10102, 6 * mb, 0L), TestDevice.Traffic(10103, 50 * mb, 0L))

        val reports = repository.getUnusualDataActivity(now - 3_600_000, now)
        assertEquals(listOf("com.example.ghost", "com.example.busy"), reports.map { it.app.packageName })
        assertEquals(listOf("POTENTIAL SENSITIVE", "SUSPICIOUS ACTIVITY"), reports.map { it.riskLabel })
        assertEquals(listOf(2, 1), reports.map { it.riskLevel })
        assertEquals(12 * mb, reports[0].totalBytes)
        assertEquals(20_000L, reports[1].activeTimeMs)
    }

    @Test
    fun trafficOfAnAppWithNoneReadsZero() {
        TestDevice.install("com.example.a", "A")
        TestDevice.wifiTraffic()
        // Both an app with no traffic rows and a package that is not installed read "0 B" each
        // way, rather than failing.
        val zero = mapOf("Uploaded" to "0 B", "Downloaded" to "0 B")
        assertEquals(zero, repository.getRealTimeTraffic("com.example.a"))
        assertEquals(zero, repository.getRealTimeTraffic("com.example.missing"))
        // 1500 bytes reads as 1.50 kB, so the unit here is 1000 bytes.
        assertEquals("1.50 kB", repository.formatFileSize(1500))
    }

    @Test
    fun adwareScanFlagsAdSdkComponentsAndOverlayPermission() = runBlocking {
        TestDevice.install("com.example.ads", "Ads", components = listOf("com.unity3d.ads.adunit.AdUnitActivity"))
        TestDevice.install("com.example.overlay", "Overlay", permissions = listOf(SYSTEM_ALERT_WINDOW))
        TestDevice.install("com.example.clean", "Clean", components = listOf("com.example.clean.Home"))

        // Each result pairs an app with its list of reasons. Only flagged apps appear, so Clean,
        // whose only activity is its own, is absent.
        val results = repository.getAdwareScanResults().associate { it.first.packageName to it.second }
        assertEquals(setOf("com.example.ads", "com.example.overlay"), results.keys)
        // The activity under an ad SDK's package gives a reason that mentions SDK. The overlay
        // permission gives a different, single reason.
        assertTrue(results.getValue("com.example.ads").single().contains("SDK"))
        assertFalse(results.getValue("com.example.overlay").single().contains("SDK"))
    }

    @Test
    fun detailedAnalysisListsRowsInOrderAndIsEmptyForAnUnreadablePackage() = runBlocking {
        TestDevice.install("com.example.app", "App", permissions = listOf(CAMERA, INTERNET))

        val rows = repository.getDetailedAppAnalysis("com.example.app")
        // The rows keep this fixed order. The CPE takes "example" and "app" from com.example.app
        // and 2.4.1 from the installed version.
        assertEquals(listOf("Version", "Target SDK", "Min SDK", "Installer", "CPE", "Risk Score", "Signature Hash (SHA-256)"), rows.keys.toList())
        assertEquals("cpe:2.3:a:example:app:2.4.1:*:*:*:*:android:*:*", rows["CPE"])
        assertEquals("com.android.vending", rows["Installer"])
        // A package that cannot be read gives an empty map rather than an exception.
        assertEquals(emptyMap<String, Any>(), repository.getDetailedAppAnalysis("com.example.missing"))
    }
}
