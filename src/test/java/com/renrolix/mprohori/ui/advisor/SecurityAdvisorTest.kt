/*
 * Drives the Security Advisor inside the app's full NavGraph. Each case checks a recommendation,
 * the intent or route its button opens, and how the screen reacts to usage access. Before each
 * test, this app itself is given a Play Store install source and usage access, so it adds no
 * sideload or access warning of its own. The sideload test checks that it is not listed.
 */
package com.renrolix.mprohori.ui.advisor

import android.Manifest.permission.INTERNET
import android.Manifest.permission.READ_SMS
import android.provider.Settings
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.renrolix.mprohori.TestDevice
import com.renrolix.mprohori.TestDevice.context
import com.renrolix.mprohori.TestDevice.leaveAndReturn
import com.renrolix.mprohori.TestDevice.showApp
import com.renrolix.mprohori.TestDevice.waitForText
import com.renrolix.mprohori.core.navigation.Screen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SecurityAdvisorTest {
    /**
     * componentActivity must wrap the compose rule so that ComponentActivity is declared before
     * the rule launches it.
     */
    @get:Rule(order = 0) val declared = TestDevice.componentActivity()
    @get:Rule(order = 1) val rule = createComposeRule()

    @Before
    fun cleanDevice() {
        // This app itself, as installed from the Play Store, with usage access.
        shadowOf(context.packageManager).setInstallSourceInfo(context.packageName, "com.android.vending", "com.android.vending")
        TestDevice.usageAccess(true)
    }

    @Test
    fun aSideloadedSmsAppIsARecommendationThatOpensItsSettings() {
        // A null installer means no install source, so the app counts as sideloaded. READ_SMS
        // together with INTERNET is what yields the SMS Interception pattern.
        TestDevice.install("com.example.sms", "Sms Spy", installer = null, permissions = listOf(READ_SMS, INTERNET))
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(Screen.Advisor.route) }
        // waitForText moves the looper clock along, so the view model's delayed loading can
        // finish.
        rule.waitForText("Review Sms Spy")
        rule.onNodeWithText("• Allows the app to read all text messages stored on your phone.").assertExists()
        rule.onNodeWithText("• SMS Interception: Can read private texts and send them to a remote server.").assertExists()
        rule.onNodeWithText("OPEN APP SETTINGS").performClick()
        // Robolectric records the started intent instead of opening the settings page, so its
        // action and package URI can be checked.
        val intent = shadowOf(context).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:com.example.sms", intent.dataString)
    }

    @Test
    fun aCleanDeviceShowsTheEmptyStateWhoseScanOpensTheScanner() {
        TestDevice.install("com.example.clean", "Clean App")
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(Screen.Advisor.route) }
        // A launchable Play Store app with no permissions leaves nothing to recommend.
        rule.waitForText("Nothing needs doing")
        rule.onNodeWithText("RUN FULL SCAN").performClick()
        rule.runOnIdle { assertEquals(Screen.Scanner.route, nav.currentDestination?.route) }
    }

    @Test
    fun reviewThemBeforeAnyScanListsTheSideloadedApps() {
        TestDevice.install("com.example.one", "Side One", installer = null)
        TestDevice.install("com.example.two", "Side Two", installer = null)
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(Screen.Advisor.route) }
        // The count is 2 and not 3 because the Before step makes this app a Play Store install.
        rule.waitForText("2 apps installed from outside the Play Store")
        rule.onNodeWithText("REVIEW THEM").performClick()
        rule.waitForText("Side Two")
        rule.onNodeWithText("Side One").assertExists()
        // The app's own label must not appear among the sideloaded apps.
        rule.onNodeWithText("mProhori").assertDoesNotExist()
    }

    @Test
    fun hiddenAppsAndMissingUsageAccessLeadWhereTheyCanBeMended() {
        // Access is withdrawn before the screen is shown, so the usage-access card appears from
        // the first load.
        TestDevice.usageAccess(false)
        TestDevice.install("com.example.hidden", "Hidden Service", launchable = false)
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(Screen.Advisor.route) }
        rule.waitForText("1 app without a launcher icon")
        // The button sits below the visible area, so it is scrolled into view before the click.
        rule.onNodeWithText("OPEN SETTINGS").performScrollTo().performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(context).nextStartedActivity.action)
        TestDevice.usageAccess(true)
        // Resuming after access is granted must make the screen check again. Otherwise the card
        // would stay.
        rule.leaveAndReturn()
        rule.onNodeWithText("Grant usage access").assertDoesNotExist()
        rule.onNodeWithText("SHOW HIDDEN APPS").performScrollTo().performClick()
        rule.runOnIdle { assertEquals(Screen.HiddenApps.route, nav.currentDestination?.route) }
    }
}
