/*
 * Shows a detail page for one installed app: a header with its icon, name and package, buttons to
 * launch it or open its system settings page, then panels for app facts, live network traffic and
 * permission explanations. AppDetailScreen takes a nullable AppInfo and a DeviceRepository. A
 * LaunchedEffect keyed on the package name polls repository.getRealTimeTraffic every two seconds
 * into the liveTraffic state, and each new map redraws the traffic panel. DetailStatRow and
 * PermissionInsightRow draw the labelled rows, and getHumanPermissionDescription turns each
 * requested permission name into a title and description pair. When info is null only a centered
 * message is shown, and the polling effect ends on its first pass.
 */
package com.renrolix.mprohori.ui.results

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.data.repository.DeviceRepository
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.dashboard.AndroidAppIcon
import com.renrolix.mprohori.ui.theme.AppBackground
import com.renrolix.mprohori.ui.theme.BrandBlue
import com.renrolix.mprohori.ui.theme.RecommendOrange
import com.renrolix.mprohori.ui.theme.SuccessGreen
import com.renrolix.mprohori.ui.theme.TextMain
import com.renrolix.mprohori.ui.theme.TextMuted
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * remember and LaunchedEffect are called before the null check, so they run on every composition,
 * including the one that only shows the not-available message.
 */
@Composable
fun AppDetailScreen(navController: NavHostController, info: AppInfo?, repository: DeviceRepository) {
    val context = LocalContext.current
    // Both keys start at "0 B", so the panel shows zeros and an orange dot until the first poll
    // returns; each poll replaces the whole map rather than editing it.
    var liveTraffic by remember { mutableStateOf(mapOf<String, String>("Uploaded" to "0 B", "Downloaded" to "0 B")) }

    // Polls the app's network traffic while details are shown
    LaunchedEffect(info?.packageName) {
        // The effect is keyed on the package name, so a new package cancels this coroutine at its
        // delay and starts a fresh loop; leaving the screen cancels it too. While info is non-null
        // the loop never ends on its own.
        while (true) {
            // With a null info the effect returns on its first iteration, so no polling happens
            // and liveTraffic keeps its initial zeros.
            val app = info ?: return@LaunchedEffect
            // Whatever keys the repository returns become the whole state; missing keys are
            // handled by the fallbacks in the traffic panel.
            liveTraffic = repository.getRealTimeTraffic(app.packageName)
            delay(2000) // Update every 2 seconds
        }
    }

    // Returning early skips the Scaffold entirely, so the not-available message has no top bar or
    // back button.
    if (info == null) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("App details not available.", color = TextMain)
        }
        return
    }

    // The pattern gives a two-digit day, abbreviated month name, four-digit year, then a 12-hour
    // clock with minutes and an AM/PM marker; month names and the marker follow the device's
    // default locale.
    val dateFormatter = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
    // Date(Long) reads lastUpdateTime as milliseconds since the epoch, and the formatter renders
    // it in the device's default time zone.
    val lastUpdateStr = dateFormatter.format(Date(info.lastUpdateTime))

    // Only two outcomes: anything isPlayStore rejects is labelled third-party or sideloaded.
    val installer = if (info.isPlayStore) "Google Play Store" else "Third-Party / Sideloaded"

    // The top bar holds only a back arrow that pops the navigation back stack; the content Column
    // scrolls vertically, so all panels stay reachable on short screens.
    Scaffold(
        containerColor = AppBackground,
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppBackground)
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(AppBackground)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(Modifier.height(32.dp))

            // 1. App icon & header
            AndroidAppIcon(drawable = info.icon, modifier = Modifier.size(85.dp))
            Spacer(Modifier.height(16.dp))
            Text(info.name, color = TextMain, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            Text(info.packageName, color = TextMuted, fontSize = 14.sp)

            // Both action buttons below take weight 1f, so they split the row width equally. The
            // Uninstall button does not remove anything itself; it opens the settings page
            // addressed by a package: URI built from the package name.
            Spacer(Modifier.height(24.dp))

            // 2. Open & Uninstall Actions
            Row(
                modifier = Modifier.padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Launches the app, or shows a toast if it has no launch intent
                OutlinedButton(
                    onClick = {
                        val intent = context.packageManager.getLaunchIntentForPackage(info.packageName)
                        if (intent != null) context.startActivity(intent)
                        else Toast.makeText(context, "Cannot open this app", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.outlinedButtonColors(contentColor = BrandBlue)
                ) { Text("Open App") }

                // Opens the app's system settings page, where it can be uninstalled
                Button(
                    onClick = {
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        intent.data = Uri.parse("package:${info.packageName}")
                        context.startActivity(intent)
                    },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
                ) { Text("Uninstall") }
            }

            Spacer(Modifier.height(32.dp))

            // 3. Section: App Details
            GlassPanel(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 8.dp)
            ) {
                Column {
                    Text(
                        "App Details",
                        color = TextMain,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = 16.dp)
                    )

                    // Passing bold = true also turns the value blue, because DetailStatRow colours
                    // a value blue when either bold or highlight is set.
                    DetailStatRow(label = "Version Details", value = "v${info.versionName}", bold = true)
                    DetailStatRow(label = "Last Updated On", value = lastUpdateStr)
                    DetailStatRow(label = "Downloaded From", value = installer)

                    // Tracker presence is inferred from the requested permission names: the advertising ID
                    // and ad services ones, not every ACCESS_ permission such as network state
                    val tracksSdks = info.permissions.any { it.endsWith(".AD_ID") || it.contains("ACCESS_ADSERVICES") || it.contains("MONITOR") }
                    // The checks are case-sensitive substring matches, so any permission name
                    // containing MONITOR anywhere also sets the flag. An empty permission list
                    // gives false, and so does a list holding only android.permission.INTERNET.
                    val trackerText = if (tracksSdks) "Advertising / Profiling Refs Detected" else "None (Whitelisted / Clean)"
                    // highlight follows tracksSdks, so the tracker value is blue only when a match
                    // was found and plain otherwise, since bold is false.
                    DetailStatRow(
                        label = "SDK & Trackers Identified",
                        value = trackerText,
                        highlight = tracksSdks,
                        bold = false
                    )
                }
            }

            // 4. Section: Network Consumption (live traffic)
            GlassPanel(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 8.dp)
            ) {
                Column {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            "Real-Time Data Usage",
                            color = TextMain,
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The weighted spacer pushes the status dot to the right edge of the title
                        // row.
                        Spacer(Modifier.weight(1f))
                        // Status dot: green once upload traffic is reported
                        val statusColor = if (liveTraffic["Uploaded"] != "0 B") SuccessGreen else RecommendOrange
                        // The comparison is an exact string match against "0 B": a map without an
                        // Uploaded key gives null, which differs from "0 B" and shows green, and a
                        // zero in another unit such as "0 KB" is also green.
                        Box(modifier = Modifier.size(8.dp).background(statusColor, CircleShape))
                    }

                    Spacer(Modifier.height(16.dp))
                    Row(modifier = Modifier.fillMaxWidth()) {
                        // Falls back to "0 KB" when a value is missing
                        val up = liveTraffic["Uploaded"] ?: "0 KB"
                        // The initial map holds both keys, so these fallbacks only appear when a
                        // repository result lacks one of them.
                        val down = liveTraffic["Downloaded"] ?: "0 KB"

                        // The upload and download columns each take weight 1f, so they share the
                        // row width equally.
                        Column(modifier = Modifier.weight(1f)) {
                            Text("UPLOADED DATA", color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            Text(up, color = TextMain, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                        }
                        Column(modifier = Modifier.weight(1f)) {
                            Text("DOWNLOADED DATA", color = TextMuted, fontSize = 11.sp, fontWeight = FontWeight.Bold)
                            Text(down, color = TextMain, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
                        }
                    }

                    Spacer(Modifier.height(12.dp))
                    // This label is fixed text and is shown whatever the repository returns.
                    Text(
                        text = "Mobile / Cellular Usage Simulation",
                        color = BrandBlue,
                        fontSize = 11.sp,
                        fontStyle = FontStyle.Italic
                    )
                }
            }

            // 5. Section: Permission Insights
            GlassPanel(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 8.dp)
            ) {
                Column {
                    Text(
                        "Permission Insights",
                        color = TextMain,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.padding(bottom = 12.dp)
                    )

                    // An empty permission list shows this single sentence instead of any rows.
                    if (info.permissions.isEmpty()) {
                        Text("This app runs without requesting any hardware permissions.", color = TextMuted, fontSize = 13.sp)
                    } else {
                        // Rows follow the list order, and a repeated permission name is drawn
                        // twice. Every row, including the last, is followed by a 12dp spacer.
                        info.permissions.forEach { perm ->
                            // Maps the raw permission to a readable title and description
                            val (name, desc) = getHumanPermissionDescription(perm)
                            PermissionInsightRow(title = name, description = desc)
                            Spacer(Modifier.height(12.dp))
                        }
                    }
                }
            }

            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Draws the label above the value with 16dp of bottom padding. highlight only changes the colour,
 * while bold changes both the colour and the weight, so a bold value is always blue.
 */
@Composable
fun DetailStatRow(label: String, value: String, bold: Boolean = false, highlight: Boolean = false) {
    Column(modifier = Modifier.padding(bottom = 16.dp), horizontalAlignment = Alignment.Start) {
        Text(label, color = TextMuted, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
        Text(
            value,
            color = if (highlight || bold) BrandBlue else TextMain,
            fontSize = 16.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Medium
        )
    }
}

/**
 * Draws a title above a lighter description with no padding of its own; the caller adds the
 * spacing between rows.
 */
@Composable
fun PermissionInsightRow(title: String, description: String) {
    Column {
        Text(title, color = TextMain, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Text(description, color = TextMuted, fontSize = 13.sp, lineHeight = 18.sp)
    }
}

// Maps technical permission names to user-friendly text statements
fun getHumanPermissionDescription(permission: String): Pair<String, String> {
    // Each branch matches one full Manifest permission string exactly, so any other name,
    // including a vendor permission, falls through to the generic else branch.
    return when (permission) {
        Manifest.permission.CAMERA -> "Camera Access" to "Can take photos and record videos at any time."
        Manifest.permission.ACCESS_FINE_LOCATION -> "GPS Location" to "Knows exactly where you are using high-accuracy GPS."
        Manifest.permission.ACCESS_COARSE_LOCATION -> "General Location" to "Knows your approximate location (City/Area)."
        Manifest.permission.READ_CONTACTS -> "Contacts List" to "Can see your list of friends, families, and phone numbers."
        Manifest.permission.READ_SMS -> "Read Messages" to "Can read your personal SMS and verification codes."
        Manifest.permission.RECEIVE_SMS -> "Monitor Texts" to "Can see incoming text messages as they arrive."
        Manifest.permission.READ_CALL_LOG -> "Call History" to "Can see who you called and who called you."
        Manifest.permission.READ_EXTERNAL_STORAGE -> "File Access" to "Can read your photos, videos, and documents."
        Manifest.permission.WRITE_EXTERNAL_STORAGE -> "File Management" to "Can save, edit, or delete files on your device."
        Manifest.permission.INTERNET -> "Web Access" to "Can send or receive data over the internet."
        Manifest.permission.RECORD_AUDIO -> "Microphone Access" to "Can listen to or record audio using your mic."
        Manifest.permission.SYSTEM_ALERT_WINDOW -> "Overlay Access" to "Can show pop-ups or ads over other apps you are using."
        else -> {
            // Fallback: Beautify raw permission strings
            val cleanName = permission.split(".").last().replace("_", " ").lowercase().replaceFirstChar { it.uppercase() }
            // Fallback example: android.permission.ACCESS_NETWORK_STATE keeps its last
            // dot-separated part, ACCESS_NETWORK_STATE. Underscores become spaces, the text is
            // lowercased and the first letter is capitalised, giving "Access network state". A
            // name without dots is used whole, and every unmapped permission gets this same
            // description.
            cleanName to "Standard system permission required for app functionality."
        }
    }
}
