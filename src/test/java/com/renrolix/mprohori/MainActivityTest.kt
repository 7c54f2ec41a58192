/*
 * Launches MainActivity under Robolectric and checks that each of four dashboard tiles opens a
 * screen with the expected title, and that back returns to the dashboard. A tile's label can
 * differ from the title it leads to: "Risk Insights" opens "Threat Analyzer" and "Adware Scan"
 * opens "Adware Scan Report".
 */
package com.renrolix.mprohori

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun theDashboardOpensEachModuleAndComesBack() {
        rule.onNodeWithText("START SECURITY SCAN").assertExists()
        mapOf(
            "Security Advisor" to "Security Advisor", "Risk Insights" to "Threat Analyzer",
            "App Statistics" to "App Statistics", "Adware Scan" to "Adware Scan Report"
        ).forEach { (module, title) ->
            rule.onNodeWithText(module).performClick()
            rule.onNodeWithText(title).assertExists()
            // Back is pressed through the activity's own dispatcher inside onActivity, so it runs
            // on the activity's thread the way a system back press would.
            rule.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText("START SECURITY SCAN").assertExists()
        }
    }
}
