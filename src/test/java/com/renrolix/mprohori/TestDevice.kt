package com.renrolix.mprohori

import android.app.AppOpsManager
import android.app.Application
import android.app.usage.NetworkStatsManager
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.INetworkStatsService
import android.net.INetworkStatsSession
import android.net.NetworkStats
import android.net.NetworkTemplate
import android.os.Looper
import android.os.Process
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.renrolix.mprohori.core.navigation.NavGraph
import java.io.File
import java.net.Socket
import java.time.Duration
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder

/** Sets up what the app reads from the device: installed packages, usage access, usage and traffic. */
object TestDevice {
    /**
     * A getter rather than a stored value, so each access reads the Application that Robolectric
     * creates for the current test.
     */
    val context: Application get() = ApplicationProvider.getApplicationContext()

    /** Declares ComponentActivity, which a compose rule launches, as Robolectric reads only the app's manifest. */
    fun componentActivity() = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                // This runs before base.evaluate, so the activity is declared before the inner
                // compose rule launches it. That is why tests give this rule order 0 and
                // createComposeRule order 1.
                shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
                base.evaluate()
            }
        }
    }

    /**
     * Registers a package with the shadow PackageManager. A null installer leaves no install
     * source. launchable adds a MAIN/LAUNCHER activity named "<package>.Main", and without it the
     * app has no launcher entry. The default uid always falls in 10000..19999 because Kotlin's mod
     * never goes negative for a positive divisor: a hashCode of -7 gives 9993 and uid 19993. Tests
     * that match traffic to apps pass their uid explicitly.
     */
    fun install(
        packageName: String,
        label: String,
        installer: String? = "com.android.vending",
        launchable: Boolean = true,
        permissions: List<String> = emptyList(),
        components: List<String> = emptyList(),
        granted: Boolean = true,
        uid: Int = 10000 + packageName.hashCode().mod(10000)
    ) {
        val app = ApplicationInfo().apply {
            this.packageName = packageName
            this.uid = uid
            // nonLocalizedLabel is what the package manager returns as the app's label, so label
            // is the name the screens show.
            nonLocalizedLabel = label
        }
        val pkg = PackageInfo().apply {
            this.packageName = packageName
            applicationInfo = app
            // Every installed app gets this version. DeviceRepositoryTest expects it both in the
            // "Version" row and inside the CPE string.
            versionName = "2.4.1"
            lastUpdateTime = System.currentTimeMillis()
            requestedPermissions = permissions.toTypedArray()
            // This flags array runs parallel to requestedPermissions, so either every listed
            // permission is granted or none is.
            requestedPermissionsFlags = IntArray(permissions.size) { if (granted) PackageInfo.REQUESTED_PERMISSION_GRANTED else 0 }
            // Each component name becomes a declared activity of the package. The adware scan
            // inspects these names.
            activities = components.map { ActivityInfo().apply { name = it; this.packageName = packageName; applicationInfo = app } }
                .toTypedArray()
        }
        val pm = shadowOf(context.packageManager)
        pm.installPackage(pkg)
        // Both the initiating and the installing package are set to the same installer.
        if (installer != null) pm.setInstallSourceInfo(packageName, installer, installer)
        if (launchable) {
            val main = ComponentName(packageName, "$packageName.Main")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
    }

    /** The app as MainActivity joins it: NavGraph in a MaterialTheme; returns its controller. */
    fun ComposeContentTestRule.showApp(): NavHostController {
        // nav is assigned during composition. waitForIdle lets the first composition run, so nav
        // is set before it is returned.
        lateinit var nav: NavHostController
        setContent { MaterialTheme { NavGraph(rememberNavController().also { nav = it }) } }
        waitForIdle()
        return nav
    }

    /** Waits for a text to show, letting the main looper's clock run so that delays in view models pass. */
    fun ComposeContentTestRule.waitForText(text: String, substring: Boolean = false) = waitUntil(20_000) {
        // Each poll moves the main looper's clock forward 100 ms, so work delayed on the main
        // thread can run. The 20 s limit counts real time across all polls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /** Leaves the app for another activity, such as system settings, and comes back to it. */
    fun ComposeContentTestRule.leaveAndReturn() {
        // This cast succeeds only for rules built by createComposeRule or
        // createAndroidComposeRule, whose activity rule is an ActivityScenarioRule.
        val scenario = ((this as AndroidComposeTestRule<*, *>).activityRule as ActivityScenarioRule<*>).scenario
        // Moving to CREATED pauses and stops the activity. Returning to RESUMED runs onStart and
        // onResume again, which is where a screen can re-read permissions changed meanwhile.
        scenario.moveToState(Lifecycle.State.CREATED)
        scenario.moveToState(Lifecycle.State.RESUMED)
        waitForIdle()
    }

    /** Runs the stub server of stubs/ on port 8089 over a data folder while block runs. */
    fun withStubServer(data: File, block: () -> Unit) {
        // Runs stubs/StubServer.java as a single-file program with the running JDK's java binary.
        // The script path is resolved against the working directory, and the server's output goes
        // to the test's own output.
        val server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "stubs/StubServer.java", "8089", data.path)
            .inheritIO().start()
        try {
            val deadline = System.currentTimeMillis() + 30_000
            // Polls for an open connection every 200 ms. After 30 s, check throws
            // IllegalStateException and the finally block still stops the process.
            while (runCatching { Socket("127.0.0.1", 8089).close() }.isFailure) {
                check(System.currentTimeMillis() < deadline) { "stub server did not start" }
                Thread.sleep(200)
            }
            block()
        } finally {
            // destroy runs even when block fails. waitFor makes sure the process has ended before
            // the next test starts another server on the same port.
            server.destroy()
            server.waitFor()
        }
    }

    fun usageAccess(granted: Boolean) {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val mode = if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
        // Sets the usage-stats app op for this app's own uid and package. The app reads this same
        // op to decide whether it has usage access.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName, mode)
    }

    /**
     * Adds one stats entry spanning [at - 1000, at] that carries the given total foreground time.
     * A query window must cover these stamps for the time to count.
     */
    fun foregroundTime(packageName: String, millis: Long, at: Long = System.currentTimeMillis()) {
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        shadowOf(usm).addUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            UsageStatsBuilder.newBuilder().setPackageName(packageName).setFirstTimeStamp(at - 1000)
                .setLastTimeStamp(at).setTotalTimeInForeground(millis).build()
        )
    }

    /**
     * By default the traffic is stamped one minute ago, so it falls inside windows that end now.
     */
    class Traffic(val uid: Int, val received: Long, val sent: Long, val at: Long = System.currentTimeMillis() - 60_000)

    /** Wi-Fi traffic per uid, served through the platform's own NetworkStatsManager for the window asked. */
    fun wifiTraffic(vararg traffic: Traffic) {
        val session = object : INetworkStatsSession.Default() {
            override fun getSummaryForAllUid(template: NetworkTemplate, start: Long, end: Long, includeTags: Boolean): NetworkStats {
                // The arguments are an elapsed-realtime of 0 and an initial capacity of one row
                // per Traffic.
                val summary = NetworkStats(0L, traffic.size)
                // Queries for any template other than Wi-Fi, such as mobile, get an empty summary.
                if (template.matchRule != NetworkTemplate.MATCH_WIFI) return summary
                // Traffic stamped outside [start, end] is dropped. With the default stamp of now -
                // 60 000, a window of the last hour keeps it and a window ending an hour ago drops
                // it.
                traffic.filter { it.at in start..end }
                    .forEach { summary.insertEntry("wlan0", it.uid, 0, 0, it.received, 1L, it.sent, 1L, 0L) }
                return summary
            }
        }
        val service = object : INetworkStatsService.Default() {
            override fun openSessionForUsageStats(flags: Int, callingPackage: String?) = session
        }
        /**
         * Replaces the system service, so later lookups of NETWORK_STATS_SERVICE get a real
         * NetworkStatsManager that talks to the session above. Each call replaces the previous
         * traffic.
         */
        shadowOf(context).setSystemService(Context.NETWORK_STATS_SERVICE, NetworkStatsManager(context, service))
    }
}
