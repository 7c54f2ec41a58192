/*
 * Runs an adware scan when the screen first appears and shows its progress and outcome.
 * AdwareScanScreen owns all the state. It steps through the repository's installed apps with short
 * random pauses so the radar and caption can show each app, then stores the repository's adware
 * findings. While a scan runs, AdwareScanRadar draws a rotating sweep over the current app's icon.
 * Afterwards it shows a flagged count, and the screen lists one AdwareThreatCard per flagged app,
 * or a no-adware message when the findings are empty.
 */
package com.renrolix.mprohori.ui.stats

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.data.repository.DeviceRepository
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.dashboard.AndroidAppIcon
import com.renrolix.mprohori.ui.theme.appBackground
import com.renrolix.mprohori.ui.theme.brandBlue
import com.renrolix.mprohori.ui.theme.statusDanger
import com.renrolix.mprohori.ui.theme.statusSafe
import com.renrolix.mprohori.ui.theme.textMain
import com.renrolix.mprohori.ui.theme.textMuted
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The scan starts by itself and runs in this composable's coroutine scope, so leaving the screen
 * cancels any scan still in progress.
 */
@Composable
fun AdwareScanScreen(navController: NavHostController, repository: DeviceRepository) {
    // Null means no findings yet, which is distinct from an empty list meaning nothing was found.
    // Each pair holds an app and the texts explaining why it was flagged.
    var suspiciousApps by remember { mutableStateOf<List<Pair<AppInfo, List<String>>>?>(null) }
    // Blocks overlapping scans and chooses between the progress caption and the findings block
    // below the radar.
    var isScanning by remember { mutableStateOf(false) }
    // Set while the walk loop runs and left on the last app until the findings arrive, so the
    // radar and caption always have an app to show in that window.
    var currentlyScanningApp by remember { mutableStateOf<AppInfo?>(null) }

    // Kept as a MutableState object rather than a delegated var, so the same object can be handed
    // to the top bar and the dialog can reset it.
    val showInfoDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // Runs for as long as the screen is shown, even when idle; only the radar's scanning branch
    // uses the angle.
    val infiniteTransition = rememberInfiniteTransition(label = "adware_radar")
    // One full turn every 1200 ms at constant speed, jumping from 360 back to 0 each cycle.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1200, easing = LinearEasing)), label = "radar_rotation"
    )

    // Walks through the installed apps for visual progress, then loads the real results
    fun startAdwareScan() {
        // A call made while a scan is running returns at once, so two scan coroutines never write
        // the same state together.
        if (isScanning) return
        isScanning = true
        // Clearing the findings hides the old list, and AdwareScanRadar treats null findings as
        // still scanning.
        suspiciousApps = null

        scope.launch {
            // This list only drives the on-screen progress; the findings come from the separate
            // repository call after the loop.
            val installedApps = repository.getInstalledApps()

            // Each app stays current for 5 to 15 ms, so for example 200 apps take about 1 to 3
            // seconds. An empty list goes straight to loading the findings.
            for (app in installedApps) {
                currentlyScanningApp = app
                // The range includes both ends, so every pause is a whole number of milliseconds
                // from 5 through 15.
                delay((5..15).random().toLong())
            }

            // Use the core repository engine for threat detection
            suspiciousApps = repository.getAdwareScanResults()

            // Cleared only after the findings are stored, so the radar keeps the last app's icon
            // while getAdwareScanResults is still pending.
            currentlyScanningApp = null
            // Set last, so when the caption switches to the findings block, suspiciousApps already
            // holds this scan's findings.
            isScanning = false
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        startAdwareScan()
    }

    Scaffold(
        containerColor = appBackground,
        topBar = {
            AdwareScanTopBar(navController, showInfoDialog)
        },
        content = { paddings ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddings)
                    .background(appBackground),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Spacer(modifier = Modifier.height(32.dp))

                Box(
                    modifier = Modifier
                        .height(200.dp)
                        .fillMaxWidth(), contentAlignment = Alignment.Center
                ) {
                    // Cross-fades for 400 ms whenever isScanning flips. The radar inside is passed
                    // the screen's current values rather than the lambda's scanningState, so both
                    // fading copies draw the same state.
                    AnimatedContent(
                        targetState = isScanning, transitionSpec = {
                            fadeIn(tween(400)) togetherWith fadeOut(tween(400))
                        }, label = "AdwareScanTransition"
                    ) { scanningState ->
                        AdwareScanRadar(rotation, currentlyScanningApp, suspiciousApps, scope, repository) {
                            isScanning = it
                        }
                    }
                }
                Spacer(modifier = Modifier.height(24.dp))

                if (isScanning) {
                    Text("Analyzing Manifests & Ad SDKs...", color = statusDanger, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(8.dp))
                    // Shows an empty line until the first app is set, for example while
                    // getInstalledApps is still loading.
                    Text(
                        text = currentlyScanningApp?.name ?: "",
                        modifier = Modifier.padding(horizontal = 32.dp),
                        color = textMuted,
                        fontSize = 13.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                } else {
                    // When the findings are null and no scan is running, nothing is drawn here.
                    // That is the case on the very first frame, before the LaunchedEffect has
                    // started the scan.
                    suspiciousApps?.let { threats ->
                        if (threats.isEmpty()) {
                            Column(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(32.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    "No Adware Detected",
                                    color = textMain,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(modifier = Modifier.height(12.dp))
                                Text(
                                    "Your device is free from known aggressive monetization SDKs and overlay threats.",
                                    color = textMuted,
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.Center,
                                    lineHeight = 20.sp
                                )
                            }
                        } else {
                            // Fills the remaining height below the radar, so a long list scrolls
                            // on its own while the radar stays in place.
                            LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // Splits each pair into the app and its flag texts for the card.
                                items(threats) { (app, details) ->
                                    AdwareThreatCard(app, details)
                                }
                            }
                        }
                    }
                }
            }
        })

    // The dismiss request and the button both close the dialog by resetting the state shared with
    // the top bar.
    if (showInfoDialog.value) {
        AlertDialog(
            onDismissRequest = { showInfoDialog.value = false },
            confirmButton = { TextButton({ showInfoDialog.value = false }) { Text("GOT IT", color = brandBlue, fontWeight = FontWeight.Bold) } },
            title = { Text("About Adware Scan", fontWeight = FontWeight.Bold) },
            text = { Text("The scan looks through each app's declared components for known advertising SDKs, and flags apps allowed to draw over other apps.", color = textMuted, fontSize = 13.sp) },
            shape = RoundedCornerShape(28.dp),
            containerColor = Color.White,
        )
    }
}

/**
 * Shows one flagged app: a header with its icon, name and package, a divider, then one line per
 * flag text.
 */
@Composable
fun AdwareThreatCard(app: AppInfo, flags: List<String>) {
    GlassPanel(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AndroidAppIcon(drawable = app.icon, modifier = Modifier.size(40.dp))
                Spacer(modifier = Modifier.width(12.dp))
                // Weight 1 makes the name column take the width left over by the icon and the
                // badge, so long names are cut to one line rather than pushing the badge off the
                // card.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        app.name,
                        color = textMain,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1
                    )
                    Text(
                        app.packageName,
                        color = textMuted,
                        fontSize = 11.sp,
                        maxLines = 1
                    )
                }

                // The red badge appears only when the app is not marked as coming from the Play
                // Store.
                if (!app.isPlayStore) {
                    Surface(
                        color = statusDanger.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(4.dp)
                    ) { Text("THIRD-PARTY", color = statusDanger, fontSize = 9.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)) }
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
            HorizontalDivider(color = Color.LightGray.copy(alpha = 0.3f))
            Spacer(modifier = Modifier.height(12.dp))

            // One row per flag, in the order the repository returned them; an empty list leaves
            // only the header and divider.
            flags.forEach { flag ->
                Row(
                    modifier = Modifier.padding(bottom = 6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // The match is case-sensitive. A flag containing "SDK" gets a blue bug icon,
                    // and any other flag gets a red warning, so text with a lowercase "sdk" shows
                    // as a warning.
                    Icon(
                        imageVector = if (flag.contains("SDK")) Icons.Default.BugReport else Icons.Default.Warning,
                        contentDescription = null,
                        modifier = Modifier
                            .size(14.dp)
                            .offset(y = 2.dp),
                        tint = if (flag.contains("SDK")) brandBlue else statusDanger
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = flag,
                        color = textMain,
                        fontSize = 12.sp,
                        lineHeight = 16.sp
                    )
                }
            }
        }
    }
}

/**
 * The radar: the rotating sweep with the current app's icon while a scan runs, the outcome when it is
 * done. It takes no tap: a scan of its own could not hand its results to the screen's list, so
 * scope, repository and onScanningChange go unused.
 */
@Composable
fun AdwareScanRadar(
    rotation: Float,
    currentlyScanningApp: AppInfo?,
    suspiciousApps: List<Pair<AppInfo, List<String>>>?,
    scope: CoroutineScope,
    repository: DeviceRepository,
    onScanningChange: (Boolean) -> Unit
) {
    // True when an app is current or the findings are missing. It is already true when a scan has
    // just cleared the findings, including an empty installed list where no icon ever shows, and
    // false only once the findings are stored.
    val scanning = currentlyScanningApp != null || suspiciousApps == null
    // The circular clip keeps both the rotating sweep and the icon inside the 180 dp ring.
    Box(
        modifier = Modifier.size(180.dp).clip(CircleShape),
        contentAlignment = Alignment.Center
    ) {
        // A faint 1 dp ring drawn beneath both the scanning and the finished states.
        Canvas(Modifier.fillMaxSize()) { drawCircle(color = Color.LightGray.copy(alpha = 0.4f), style = Stroke(width = 1.dp.toPx())) }
        if (scanning) {
            // The gradient is transparent for the first 70% of the turn and fades to 40% danger
            // colour at 100%. Rotating the box therefore carries a bright trailing edge around the
            // ring.
            Box(
                Modifier.fillMaxSize().rotate(rotation)
                    .background(Brush.sweepGradient(0.7f to Color.Transparent, 1.0f to statusDanger.copy(alpha = 0.4f)), CircleShape)
            )
            // With no current app, for example before the first app is set, only the sweep is
            // drawn.
            currentlyScanningApp?.let { AndroidAppIcon(drawable = it.icon, modifier = Modifier.size(48.dp)) }
        } else {
            // In this branch the findings are never null, so orEmpty only satisfies the type.
            // Three entries give a red bug and "3 flagged"; zero entries give a green shield and
            // "All clear".
            val flagged = suspiciousApps.orEmpty().size
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(
                    if (flagged > 0) Icons.Default.BugReport else Icons.Default.VerifiedUser, contentDescription = null,
                    tint = if (flagged > 0) statusDanger else statusSafe, modifier = Modifier.size(48.dp)
                )
                Text(if (flagged > 0) "$flagged flagged" else "All clear", color = textMain, fontWeight = FontWeight.Bold)
            }
        }
    }
}
