/*
 * Drives the scan flow end to end under Robolectric. Each test starts from the three apps
 * installed in @Before plus this app itself, and most start a scan from the dashboard. The tests
 * then check the results list, its filter chips, expanded cards, the app detail screen and the
 * system intents that screen starts. Navigation is read or changed through the controller that
 * showApp returns, inside runOnIdle so it runs once the UI is idle. Because its order is lower,
 * the declared activity rule wraps the compose rule.
 */
package com.renrolix.mprohori.ui.results

import android.Manifest.permission.ACCESS_NETWORK_STATE
import android.Manifest.permission.ACCESS_WIFI_STATE
import android.Manifest.permission.CAMERA
import android.Manifest.permission.INTERNET
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_SMS
import android.Manifest.permission.RECORD_AUDIO
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import android.provider.Settings
import com.renrolix.mprohori.TestDevice
import com.renrolix.mprohori.TestDevice.Traffic
import com.renrolix.mprohori.TestDevice.context
import org.robolectric.Shadows.shadowOf
import com.renrolix.mprohori.TestDevice.showApp
import com.renrolix.mprohori.TestDevice.waitForText
import com.renrolix.mprohori.core.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanResultsTest {
    @get:Rule(order = 0) val declared = TestDevice.componentActivity()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Before
    fun installThreeApps() {
        TestDevice.wifiTraffic()
        // This app itself, installed by no store and asking for no critical permission, rates Medium.
        TestDevice.install("com.example.notes", "Notes", permissions = listOf(ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE))
        // Installed with no installer argument, Notes and Camera Plus are the two Play Store apps.
        // Spy Tool, with installer null, and this app itself make the two Sideloaded.
        TestDevice.install("com.example.camera", "Camera Plus", permissions = listOf(CAMERA, INTERNET))
        // Spy Tool declares seven permissions, which the expanded card splits into five bullets
        // and "and 2 more".
        TestDevice.install(
            "com.example.spy", "Spy Tool", installer = null,
            permissions = listOf(READ_SMS, CAMERA, RECORD_AUDIO, READ_CONTACTS, INTERNET, "com.example.CUSTOM", "android.permission.VIBRATE")
        )
    }

    /**
     * Every test that needs results goes through here, so each one sees the same four-app scan.
     */
    private fun scanFromDashboard() {
        // The ring around the progress indicator starts the scan.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo), useUnmergedTree = true).performClick()
        // The test continues only once the results chip for all four apps is shown, which means
        // the scan finished and Results opened.
        rule.waitForText("All (4)")
    }

    @Test
    fun aScanEndsOnResultsWithEachFiltersCount() {
        val nav = rule.showApp()
        scanFromDashboard()
        // The Results route is registered with an optional filter query argument, so the
        // destination's route is the pattern, not the bare route.
        assertEquals(Screen.Results.route + "?filter={filter}", nav.currentDestination?.route)
        // The sensitivity counts 1 + 2 + 1 and the source counts 2 + 2 each add up to the four
        // apps. performScrollToNode fails when no child matches, so each exact label is asserted
        // to exist in the first scrollable container.
        listOf("High Sensitivity (1)", "Medium Sensitivity (2)", "Low Sensitivity (1)", "Play Store (2)", "Sideloaded (2)")
            .forEach { rule.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(it)) }
    }

    @Test
    fun aCardExpandsIntoItsPermissionsAndOpensAppDetail() {
        val nav = rule.showApp()
        scanFromDashboard()
        rule.onNodeWithText("Spy Tool").performClick()
        // The bullets show the bare permission name without its android.permission prefix.
        rule.onNodeWithText("• READ_SMS").assertExists()
        rule.onNodeWithText("• INTERNET").assertExists()
        rule.onNodeWithText("• CUSTOM").assertDoesNotExist()
        rule.onNodeWithText("... and 2 more").assertExists()

        // The button sits low in the expanded card, so it is scrolled into view before the click.
        rule.onNodeWithText("View Technical Details").performScrollTo().performClick()
        // Navigation settles only after recomposition, so the destination is read once the UI is
        // idle.
        rule.waitForIdle()
        assertEquals(Screen.AppDetail.route, nav.currentDestination?.route)
        rule.onNodeWithText("com.example.spy").assertExists()
        rule.onNodeWithText("v2.4.1").assertExists()
        rule.onNodeWithText("Third-Party / Sideloaded").assertExists()
        // On the detail screen a permission appears as a readable title with a description rather
        // than its constant name.
        rule.onNodeWithText("Read Messages").performScrollTo().assertExists()
        rule.onNodeWithText("Can read your personal SMS and verification codes.").assertExists()

        rule.onNodeWithText("Open App").performScrollTo().performClick()
        // nextStartedActivity removes the intent it returns, so the next call reads the intent
        // from Uninstall rather than this one.
        assertEquals("com.example.spy", shadowOf(context).nextStartedActivity.component?.packageName)
        rule.onNodeWithText("Uninstall").performClick()
        val settings = shadowOf(context).nextStartedActivity
        // Uninstall opens the system's details page for the package through a package: URI rather
        // than removing the app directly.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:com.example.spy", settings.dataString)
    }

    @Test
    fun aChipNarrowsTheListAndAnOpenCardStaysWithItsApp() {
        rule.showApp()
        scanFromDashboard()
        rule.onNodeWithText("Notes").assertExists()
        // Expanding Camera Plus shows its bullets. After the High filter hides Camera Plus, Spy
        // Tool is listed but its READ_SMS bullet is absent. This shows that the open state is tied
        // to the app, not passed to whichever card takes its place.
        rule.onNodeWithText("Camera Plus").performClick()
        rule.onNodeWithText("• CAMERA").assertExists()
        rule.onNodeWithText("High Sensitivity (1)").performClick()
        rule.onNodeWithText("Spy Tool").assertExists()
        rule.onNodeWithText("Notes").assertDoesNotExist()
        rule.onNodeWithText("• READ_SMS").assertDoesNotExist()
    }

    @Test
    fun theChosenChipSurvivesATripToAppDetail() {
        val nav = rule.showApp()
        scanFromDashboard()
        rule.onNodeWithText("High Sensitivity (1)").performClick()
        rule.onNodeWithText("Spy Tool").performClick()
        rule.onNodeWithText("View Technical Details").performScrollTo().performClick()
        // Popping the detail screen returns to Results. Spy Tool listed without Notes shows that
        // the High chip is still chosen.
        rule.runOnIdle { nav.popBackStack() }
        rule.onNodeWithText("Spy Tool").assertExists()
        rule.onNodeWithText("Notes").assertDoesNotExist()
    }

    @Test
    fun appDetailShowsTheTrafficTheAppSentAndReceived() {
        // Traffic is keyed by uid, so the uid is read from the package manager rather than fixed.
        val spy = context.packageManager.getApplicationInfo("com.example.spy", 0).uid
        TestDevice.wifiTraffic(Traffic(spy, received = 11_700_000, sent = 2_000_000))
        val nav = rule.showApp()
        scanFromDashboard()
        rule.onNodeWithText("Spy Tool").performClick()
        rule.onNodeWithText("View Technical Details").performScrollTo().performClick()
        // The sizes divide by 1,000,000: 11,700,000 bytes shows as 11.70 MB and 2,000,000 as 2.00
        // MB.
        rule.waitForText("11.70 MB")
        rule.onNodeWithText("2.00 MB").assertExists()

        rule.runOnIdle { nav.popBackStack() }
        rule.onNodeWithText("Notes").performClick()
        rule.onNodeWithText("View Technical Details").performScrollTo().performClick()
        rule.waitForText("com.example.notes")
        // Notes has no traffic, so both its received and sent figures read 0 B, which gives
        // exactly two such nodes.
        assertEquals(2, rule.onAllNodesWithText("0 B").fetchSemanticsNodes().size)
        rule.onNodeWithText("None (Whitelisted / Clean)").assertExists()
    }

    @Test
    fun theScannerRunsItsOwnScanAfterOneFromAppStatistics() {
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(Screen.AppStats.route) }
        rule.onNodeWithText("START SCAN").performClick()
        rule.waitForText("RE-SCAN SYSTEM")
        // A scan started from App Statistics must not count as the Scanner's own. After the switch
        // the destination is still Scanner, and results appear only after a fresh scan.
        rule.runOnIdle { nav.popBackStack(); nav.navigate(Screen.Scanner.route) }
        rule.runOnIdle { assertEquals(Screen.Scanner.route, nav.currentDestination?.route) }
        rule.waitForText("All (4)")
    }

    @Test
    fun theScannerScansAndOpensResultsOnce() {
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(Screen.Scanner.route) }
        rule.waitForText("All (4)")
        // One pop from Results lands on Dashboard, so Scanner is not left beneath Results and
        // Results is not pushed twice.
        rule.runOnIdle { nav.popBackStack() }
        rule.waitForIdle()
        assertEquals(Screen.Dashboard.route, nav.currentDestination?.route)
    }
}
