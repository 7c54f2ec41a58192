/*
 * Opens single statistics tools by route and checks what each one shows for the apps installed in
 * that test. The tools covered are app analysis rows, adware flags, risk patterns, foreground
 * time, background data and store update checks. open shows the app and navigates once the UI is
 * idle. The usage-based screens are also checked before and after usage access is granted. Intents
 * the screens start are read from the Robolectric shadow of the application context.
 */
package com.renrolix.mprohori.ui.stats

import android.Manifest.permission.CAMERA
import android.Manifest.permission.INTERNET
import android.Manifest.permission.READ_SMS
import android.content.Intent
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.renrolix.mprohori.TestDevice
import com.renrolix.mprohori.TestDevice.Traffic
import com.renrolix.mprohori.TestDevice.context
import com.renrolix.mprohori.TestDevice.leaveAndReturn
import com.renrolix.mprohori.TestDevice.showApp
import com.renrolix.mprohori.TestDevice.waitForText
import com.renrolix.mprohori.core.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StatsToolsTest {
    @get:Rule(order = 0) val declared = TestDevice.componentActivity()
    @get:Rule(order = 1) val rule = createComposeRule()

    /**
     * Each call shows the app afresh, so a test calls it once and starts from the Dashboard below
     * the given route.
     */
    private fun open(route: String) {
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(route) }
    }

    @Test
    fun appAnalysisExpandsAnAppIntoItsRowsAndExplainsThem() {
        TestDevice.install("com.example.app", "Example", permissions = listOf(CAMERA))
        open(Screen.AppAnalysis.route)
        rule.waitForText("Example")
        rule.onNodeWithText("Example").performClick()
        // The CPE row is built from the package's last two segments, example and app, and the
        // app's version, 2.4.1. It appears only after the card is clicked open.
        rule.waitForText("cpe:2.3:a:example:app:2.4.1:*:*:*:*:android:*:*")
        rule.onNodeWithText("Signature Hash (SHA-256)").assertExists()
        // Assumes a single node with the Info description on the screen; it opens the screen's
        // explanation.
        rule.onNodeWithContentDescription("Info").performClick()
        rule.onNodeWithText("CPE & Risk Logic").assertExists()
    }

    @Test
    fun adwareScanShowsFlaggedAppsWithTheirSourceAndExplainsItself() {
        // The Unity Ads activity among the components is what flags this app, and installer null
        // makes its source THIRD-PARTY.
        TestDevice.install("com.example.ads", "Ad Game", installer = null, components = listOf("com.unity3d.ads.adunit.AdUnitActivity"))
        open(Screen.AdwareScan.route)
        // Only Ad Game is flagged; this app itself, also scanned, adds nothing to the count.
        rule.waitForText("1 flagged")
        rule.onNodeWithText("Unity Ads SDK found in components").assertExists()
        rule.onNodeWithText("THIRD-PARTY").assertExists()
        rule.onNodeWithContentDescription("Info").performClick()
        rule.onNodeWithText("About Adware Scan").assertExists()
    }

    @Test
    fun adwareScanOnACleanDeviceIsAllClear() {
        open(Screen.AdwareScan.route)
        rule.waitForText("No Adware Detected")
        rule.onNodeWithText("All clear").assertExists()
    }

    @Test
    fun riskInsightsListOnlyPatternsWhosePermissionsAreGranted() {
        TestDevice.install("com.example.sms", "Sms Reader", permissions = listOf(READ_SMS, INTERNET))
        // Cam Denied declares its permissions without their being granted, so it matches no
        // pattern. Sms Reader alone fills the SMS group with a count of 1.
        TestDevice.install("com.example.cam", "Cam Denied", permissions = listOf(CAMERA, INTERNET), granted = false)
        open(Screen.ThreatAnalyzer.route)
        rule.waitForText("Sms Reader")
        rule.onNodeWithText("SMS (1)").assertExists()
        rule.onNodeWithText("Cam Denied").assertDoesNotExist()
    }

    @Test
    fun activeTimeListsAppsByForegroundTime() {
        TestDevice.usageAccess(true)
        TestDevice.install("com.example.a", "Alpha")
        // 3,725,000 ms is 3,725 s, which is 1 h, 2 min and 5 s, shown as 01h : 02m : 05s.
        TestDevice.foregroundTime("com.example.a", 3_725_000)
        open("active_time_stats")
        rule.waitForText("01h : 02m : 05s")
    }

    @Test
    fun activeTimeLoadsOnReturnFromGrantingUsageAccess() {
        TestDevice.usageAccess(false)
        TestDevice.install("com.example.a", "Alpha")
        TestDevice.foregroundTime("com.example.a", 3_725_000)
        open("active_time_stats")
        // Without usage access the screen shows the permission view instead of times, and loads
        // only after access is granted and the screen is returned to.
        rule.onNodeWithText("Usage Access Required").assertExists()
        TestDevice.usageAccess(true)
        rule.leaveAndReturn()
        rule.waitForText("01h : 02m : 05s")
    }

    @Test
    fun ghostAppsShowAppsMovingDataWhileInactive() {
        TestDevice.usageAccess(true)
        TestDevice.install("com.example.ghost", "Ghost", uid = 10301)
        // 11 × 1024 × 1024 is 11,534,336 bytes. With the same division by 1,000,000 this shows as
        // 11.53 MB. Ghost has no foreground time set.
        TestDevice.wifiTraffic(Traffic(10301, 11L * 1024 * 1024, 0))
        open(Screen.GhostApps.route)
        rule.waitForText("POTENTIAL SENSITIVE")
        rule.onNodeWithText("11.53 MB").assertExists()
    }

    @Test
    fun ghostAppsLoadOnReturnFromGrantingUsageAccess() {
        TestDevice.usageAccess(false)
        TestDevice.install("com.example.ghost", "Ghost", uid = 10301)
        TestDevice.wifiTraffic(Traffic(10301, 11L * 1024 * 1024, 0))
        open(Screen.GhostApps.route)
        rule.onNodeWithText("Usage Access Required").assertExists()
        TestDevice.usageAccess(true)
        rule.leaveAndReturn()
        rule.waitForText("11.53 MB")
    }

    @Test
    fun appUpdateLeavesOutHighRiskAppsAndChecksOneInItsStore() {
        TestDevice.install("com.example.app", "Store App")
        TestDevice.install("com.example.risky", "Risky", installer = null, permissions = listOf(READ_SMS))
        open(Screen.AppUpdate.route)
        rule.waitForText("Store App")
        // Risky, sideloaded with READ_SMS, is left out, while Store App is listed with a Check
        // button.
        rule.onNodeWithText("Risky").assertDoesNotExist()
        // Sorted by name, this app itself comes first, then Store App.
        rule.onAllNodesWithText("Check")[1].performClick()
        // Check opens the app's page in its store through ACTION_SHOW_APP_INFO, with the package
        // name as the extra.
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_SHOW_APP_INFO, intent.action)
        assertEquals("com.example.app", intent.getStringExtra(Intent.EXTRA_PACKAGE_NAME))
    }
}
