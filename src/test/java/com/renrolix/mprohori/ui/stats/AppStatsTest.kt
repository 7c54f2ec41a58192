/*
 * Checks the App Statistics hub and the tools it opens. It covers the store/sideloaded counts
 * after a scan, the route each tool title leads to, Data Usage ordering within a time window, the
 * usage-access gate, and the Hidden Apps list. Each test installs its own apps, sets usage access
 * and traffic before showApp, then navigates by route on the controller showApp returns.
 */
package com.renrolix.mprohori.ui.stats

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import com.renrolix.mprohori.TestDevice
import com.renrolix.mprohori.TestDevice.Traffic
import com.renrolix.mprohori.TestDevice.leaveAndReturn
import com.renrolix.mprohori.TestDevice.showApp
import com.renrolix.mprohori.TestDevice.waitForText
import com.renrolix.mprohori.core.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStatsTest {
    @get:Rule(order = 0) val declared = TestDevice.componentActivity()
    @get:Rule(order = 1) val rule = createComposeRule()
    /**
     * One day in milliseconds, 86,400,000, used to date traffic into the past.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun thePanelCountsTheScannedAppsAndACountOpensFilteredResults() {
        TestDevice.install("com.example.a", "Alpha")
        TestDevice.install("com.example.b", "Beta")
        TestDevice.install("com.example.c", "Gamma")
        TestDevice.install("com.example.side", "Side", installer = "com.example.other")
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(Screen.AppStats.route) }
        rule.onNodeWithText("START SCAN").performClick()
        rule.waitForText("RE-SCAN SYSTEM")
        // Alpha, Beta and Gamma count as store installs, giving 3. Side, with another installer,
        // and this app itself give the 2 sideloaded. Each count must be the only node with that
        // exact text.
        rule.onNodeWithText("3").assertExists()
        rule.onNodeWithText("2").performClick()
        rule.waitForIdle()
        // Clicking a count opens Results with the chosen filter passed as the route's filter
        // argument.
        assertEquals("Sideloaded", nav.currentBackStackEntry?.arguments?.getString("filter"))
        rule.onNodeWithText("Side").assertExists()
        rule.onNodeWithText("Alpha").assertDoesNotExist()
    }

    @Test
    fun eachToolOpensItsScreen() {
        TestDevice.usageAccess(true)
        TestDevice.wifiTraffic()
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(Screen.AppStats.route) }
        // Active Time and Data Usage are reached by literal routes, while the other tools use
        // Screen routes.
        mapOf(
            "Active Time" to "active_time_stats", "Data Usage" to "data_usage_stats", "Ghost Apps" to Screen.GhostApps.route,
            "App Updates" to Screen.AppUpdate.route, "App Analysis" to Screen.AppAnalysis.route, "Hidden Apps" to Screen.HiddenApps.route
        ).forEach { (title, route) ->
            rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(title))
            rule.onNodeWithText(title).performClick()
            // Asserting and popping in one idle block returns to App Statistics before the next
            // title is looked up.
            rule.runOnIdle {
                assertEquals(route, nav.currentDestination?.route)
                nav.popBackStack()
            }
        }
    }

    @Test
    fun dataUsageOrdersAppsByBytesInTheChosenWindow() {
        TestDevice.usageAccess(true)
        TestDevice.install("com.example.small", "Small", uid = 10201)
        TestDevice.install("com.example.big", "Big", uid = 10202)
        // Small has 2,000,000 received and 500,000 sent, which shows as 2.50 MB. Big's 9,000,000
        // bytes are dated three days back.
        TestDevice.wifiTraffic(Traffic(10201, 2_000_000, 500_000), Traffic(10202, 9_000_000, 0, System.currentTimeMillis() - 3 * day))
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate("data_usage_stats") }
        rule.waitForText("2.50 MB")
        // The default window leaves out Big's three-day-old traffic, so Big is absent until 7 Days
        // is chosen.
        rule.onNodeWithText("Big").assertDoesNotExist()

        rule.onNodeWithText("7 Days").performClick()
        rule.waitForText("9.00 MB")
        val top = { name: String -> rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        // A smaller top is higher on screen, so Big, at 9.00 MB, is listed above Small at 2.50 MB.
        assertTrue(top("Big") < top("Small"))
    }

    @Test
    fun dataUsageShowsThePermissionViewUntilUsageAccessIsGranted() {
        TestDevice.usageAccess(false)
        TestDevice.install("com.example.small", "Small", uid = 10201)
        TestDevice.wifiTraffic(Traffic(10201, 2_000_000, 500_000))
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate("data_usage_stats") }
        rule.onNodeWithText("Usage Access Required").assertExists()
        TestDevice.usageAccess(true)
        // Granting alone is not expected to refresh the screen; the data is checked only after the
        // screen is left and shown again.
        rule.leaveAndReturn()
        rule.waitForText("2.50 MB")
    }

    @Test
    fun hiddenAppsListsExactlyTheAppsWithoutALauncherEntry() {
        TestDevice.install("com.example.hidden", "Hidden Service", launchable = false)
        TestDevice.install("com.example.shown", "Shown App")
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(Screen.HiddenApps.route) }
        rule.waitForText("com.example.hidden")
        rule.onNodeWithText("Hidden Applications").assertExists()
        rule.onNodeWithText("com.example.shown").assertDoesNotExist()
        // Only the package without a launcher entry is listed; Shown App and this app's own
        // package are absent.
        rule.onNodeWithText("com.renrolix.mprohori").assertDoesNotExist()
    }
}
