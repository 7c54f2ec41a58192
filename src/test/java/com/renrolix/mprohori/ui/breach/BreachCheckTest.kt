/*
 * Tests the breach check screen inside the full NavGraph. Before each test, breaches.csv is
 * written to a temporary folder and the app navigates to BreachCheck. Tests that need answers run
 * the stub server over that folder for their whole body. The other two run without any server: an
 * empty field must be refused before any request is made, and a real request must fail with the
 * network error.
 */
package com.renrolix.mprohori.ui.breach

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.renrolix.mprohori.TestDevice
import com.renrolix.mprohori.TestDevice.showApp
import com.renrolix.mprohori.TestDevice.waitForText
import com.renrolix.mprohori.core.navigation.Screen
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BreachCheckTest {
    @get:Rule(order = 0) val declared = TestDevice.componentActivity()
    @get:Rule(order = 1) val rule = createComposeRule()
    @get:Rule val folder = TemporaryFolder()

    @Before
    fun openBreachCheck() {
        // Two rows for the same address, with fields separated by semicolons. The screen is
        // expected to show both sources and the union of their fields in upper case, with
        // underscores turned into spaces.
        File(folder.root, "breaches.csv").writeText(
            "kim@example.com,ShopLeak,2019-05-14,email;password\nkim@example.com,ForumDump,2021-11-02,email;phone_number\n"
        )
        val nav = rule.showApp()
        rule.runOnIdle { nav.navigate(Screen.BreachCheck.route) }
    }

    private fun check(address: String) {
        // The screen has a single editable field, found by its set-text action.
        rule.onNode(hasSetTextAction()).performTextInput(address)
        rule.onNodeWithText("CHECK").performClick()
    }

    @Test
    fun anAddressInTwoRecordsShowsBothSourcesAndTheUnionOfFields() = TestDevice.withStubServer(folder.root) {
        check("kim@example.com")
        rule.waitForText("Found in 2 breaches")
        listOf("EMAIL", "PASSWORD", "PHONE NUMBER", "ShopLeak", "2019-05-14", "ForumDump", "2021-11-02")
            .forEach { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it)) }
    }

    @Test
    fun anUnknownAddressShowsNoBreaches() = TestDevice.withStubServer(folder.root) {
        check("nobody@example.com")
        rule.waitForText("No breaches found")
    }

    @Test
    fun anEmptyFieldIsRefusedWithoutARequest() {
        check("")
        rule.onNodeWithText("Enter an e-mail address.").assertExists()
        // Waits half a second of real time, so that any request sent by mistake would have failed
        // and shown its error before the check below.
        Thread.sleep(500)
        rule.waitForIdle()
        rule.onNodeWithText("Network error. Please try again later.").assertDoesNotExist()
    }

    @Test
    fun aStoppedServiceShowsTheNetworkError() {
        check("kim@example.com")
        rule.waitForText("Network error. Please try again later.")
    }
}
