/*
 * Tests DashboardScreen alone in a NavHost whose other destinations just print their route, so a
 * click's result shows up as the current route. show sets usage access and overlay permission
 * before composing, because the warning and About rows depend on them. The update tests serve
 * update.json from the stub server and then check the dialog and the hand-off of the finished
 * download to the package installer.
 */
package com.renrolix.mprohori.ui.dashboard

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.material3.Text
import androidx.compose.runtime.remember
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.renrolix.mprohori.TestDevice
import com.renrolix.mprohori.TestDevice.context
import com.renrolix.mprohori.core.navigation.Screen
import com.renrolix.mprohori.data.repository.DeviceRepository
import com.renrolix.mprohori.ui.scanner.ScannerViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DashboardScreenTest {
    @get:Rule(order = 0) val declared = TestDevice.componentActivity()
    @get:Rule(order = 1) val rule = createComposeRule()
    @get:Rule val folder = TemporaryFolder()
    /**
     * Assigned during composition in show, so it can be read only after setContent has run.
     */
    private lateinit var nav: NavHostController

    private fun show(usage: Boolean = true, overlay: Boolean = true) {
        TestDevice.usageAccess(usage)
        // Sets what Settings.canDrawOverlays returns for this app.
        ShadowSettings.setCanDrawOverlays(overlay)
        rule.setContent {
            nav = rememberNavController()
            // remember keeps one view model across recompositions instead of building a new one
            // each time.
            val viewModel = remember { ScannerViewModel(DeviceRepository(context), context) }
            NavHost(nav, Screen.Dashboard.route) {
                composable(Screen.Dashboard.route) { DashboardScreen(nav, viewModel) }
                // Each route the dashboard can open must be registered here, because navigating to
                // an unknown route throws.
                listOf(Screen.Advisor, Screen.ThreatAnalyzer, Screen.AppStats, Screen.AdwareScan, Screen.BreachCheck)
                    .forEach { screen -> composable(screen.route) { Text(screen.route) } }
            }
        }
    }

    @Test
    fun theMenuOpensAboutWithForensicRowsAndPolicies() {
        // With overlay access off, the About rows are expected to include a REQUIRED status.
        show(overlay = false)
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("About").performClick()
        rule.onNodeWithText("ABOUT mProhori").assertExists()
        rule.onNodeWithText("Usage Access").assertExists()
        rule.onNodeWithText("Overlay Access").assertExists()
        rule.onNodeWithText("REQUIRED").assertExists()
        rule.onNodeWithText("Last Update").assertExists()
        rule.onNodeWithText("CLOSE").performClick()

        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText("Policies & Terms").performClick()
        rule.onNodeWithText("POLICIES & TERMS").assertExists()
    }

    @Test
    fun aModuleTapOpensItsRouteAndTheFooterOpensBreachCheck() {
        show()
        rule.onNodeWithText("Risk Insights").performClick()
        rule.runOnIdle { assertEquals(Screen.ThreatAnalyzer.route, nav.currentDestination?.route) }
        // Returns to the dashboard so the footer button can be clicked.
        rule.runOnIdle { nav.popBackStack() }
        rule.onNodeWithText("CHECK DATA BREACH").performClick()
        rule.runOnIdle { assertEquals(Screen.BreachCheck.route, nav.currentDestination?.route) }
    }

    @Test
    fun theWarningOpensUsageAccessSettingsFirst() {
        // With both accesses missing, GRANT opens usage-access settings first, and the overlay
        // page comes after that.
        show(usage = false, overlay = false)
        rule.onNodeWithText("GRANT").performClick()
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(context).nextStartedActivity.action)
    }

    @Test
    fun theWarningOpensThisAppsOverlayPageWhenOnlyOverlayIsMissing() {
        show(overlay = false)
        rule.onNodeWithText("GRANT").performClick()
        val intent: Intent = shadowOf(context).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.action)
        // The overlay page is opened for this package through a "package:" URI.
        assertEquals(Uri.parse("package:${context.packageName}"), intent.data)
    }

    @Test
    fun noWarningWithBothAccesses() {
        show()
        rule.onNodeWithText("GRANT").assertDoesNotExist()
    }

    private fun withUpdateServer(versionCode: Int, block: () -> Unit) {
        // versionCode 2 is expected to count as newer than the installed build and 1 not. The
        // tests below rely on that.
        File(folder.root, "update.json").writeText(
            """{"versionCode": $versionCode, "versionName": "9.9", "releaseNotes": "Notes", "apkUrl": "http://127.0.0.1:8089/a.apk", "forceUpdate": false}"""
        )
        TestDevice.withStubServer(folder.root, block)
    }

    private fun settle() {
        // Real time passes so the update check can finish or fail before the test checks that no
        // dialog appeared.
        Thread.sleep(1500)
        rule.waitForIdle()
    }

    @Test
    fun aNewerVersionCodeShowsTheUpdateDialog() = withUpdateServer(2) {
        show()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("New Update Available").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Version 9.9 is ready.").assertExists()
    }

    @Test
    fun updateNowHandsTheFinishedDownloadToThePackageInstaller() = withUpdateServer(2) {
        show()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("UPDATE NOW").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("UPDATE NOW").performClick()
        val downloads = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Reads the id of the first queued download, which the UPDATE NOW click is expected to
        // have enqueued.
        val id = downloads.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) }
        // Marks the request successful and sends the completion broadcast with its id, as
        // DownloadManager would when the download ends.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)
        context.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Running the main looper delivers the broadcast, so the receiver can start the install
        // activity before the intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val install = shadowOf(context).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals(downloads.getUriForDownloadedFile(id), install.data)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The read grant lets the installer open the downloaded file's content URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun theSameVersionCodeShowsNoDialog() = withUpdateServer(1) {
        show()
        settle()
        rule.onNodeWithText("New Update Available").assertDoesNotExist()
    }

    @Test
    fun anUnreachableServerShowsNothing() {
        show()
        settle()
        rule.onNodeWithText("New Update Available").assertDoesNotExist()
        rule.onNodeWithText("START SECURITY SCAN").assertExists()
    }
}
