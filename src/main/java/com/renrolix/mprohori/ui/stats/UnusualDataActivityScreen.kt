/*
 * Builds a screen that, once usage access is granted, asks the repository for app reports covering
 * the last 24 hours and lists each app with its data total and a risk label. The main composable
 * keeps the report list, a loading flag and a dialog flag in remembered state. A LaunchedEffect
 * keyed on the permission flag fills the list. Rendering picks one of four views in a fixed order:
 * permission prompt, spinner, empty view, or report list. Each row gets its label from
 * getRiskLevel, which compares whole seconds and whole mebibytes against fixed thresholds.
 */
package com.renrolix.mprohori.ui.stats

import android.content.Intent
import android.net.Uri
import android.provider.Settings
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.GppMaybe
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.BorderStroke
import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.renrolix.mprohori.data.repository.DeviceRepository
import com.renrolix.mprohori.data.repository.UnusualAppReport
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.components.rememberUsageAccess
import com.renrolix.mprohori.ui.dashboard.AndroidAppIcon
import com.renrolix.mprohori.ui.theme.AppBackground
import com.renrolix.mprohori.ui.theme.BrandBlue
import com.renrolix.mprohori.ui.theme.StatusDanger
import com.renrolix.mprohori.ui.theme.StatusSafe
import com.renrolix.mprohori.ui.theme.TextMain
import com.renrolix.mprohori.ui.theme.TextMuted
import kotlin.Pair
import kotlin.to

@Composable
fun UnusualDataActivityScreen(navController: NavHostController, repository: DeviceRepository) {
    val context = LocalContext.current
    // Starts empty and is replaced only when the effect runs with permission, so without access it
    // stays empty.
    var reports by remember { mutableStateOf<List<UnusualAppReport>>(emptyList()) }
    // Starts true so the spinner shows until the first effect run finishes. The effect clears it
    // whether or not permission exists.
    var isLoading by remember { mutableStateOf(true) }

    // Set by the info button and cleared by either dismissing the dialog or pressing its button.
    var showInfoDialog by remember { mutableStateOf(false) }

    // Read again each time the screen resumes, so a change made in system settings is picked up on
    // return.
    val hasPermission = rememberUsageAccess(repository)

    // Keyed on the permission flag, so the query reruns whenever the permission changes, such as
    // after returning from settings with access granted.
    LaunchedEffect(hasPermission) {
        // Without permission no query runs, and the branch below shows the prompt instead.
        if (hasPermission) {
            val endTime = System.currentTimeMillis()
            // The window is 24 * 60 * 60 * 1000 = 86,400,000 ms. The last factor is a Long, so the
            // product is computed as a Long before it is subtracted from the current time.
            val startTime = endTime - (24 * 60 * 60 * 1000L)
            // Assigning to this state triggers a recomposition that swaps the spinner for the list
            // or the empty view.
            reports = repository.getUnusualDataActivity(startTime, endTime)
        }
        // Runs after the query returns, or at once when permission is missing.
        isLoading = false
    }

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(AppBackground)
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Returns to whichever destination opened this screen.
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.Filled.ArrowBack, "Back", tint = BrandBlue)
                }
                Text("Ghost App Detection", color = BrandBlue, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 4.dp))
                // The weighted spacer takes the leftover width, which pushes the info button to
                // the far end of the bar.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { showInfoDialog = true }) {
                    Icon(Icons.Outlined.Info, "Info", tint = TextMuted)
                }
            }
        },
        containerColor = AppBackground
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding).background(AppBackground)) {
            // Permission is checked first, so without access neither the spinner nor the empty
            // view can appear.
            if (!hasPermission) {
                // Both callbacks start outside activities from the composition's context. One
                // opens the system usage access list and the other opens a guide link with
                // ACTION_VIEW.
                UnusualPermissionView(
                    onOpenSettings = { context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)) },
                    onSeeGuide = {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=CkMCCeTzyUI"))
                        context.startActivity(intent)
                    }
                )
            } else if (isLoading) {
                // Shown only while permission is held and the first query has not yet finished.
                Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator(color = BrandBlue) }
            } else if (reports.isEmpty()) {
                // Completely Clean View
                Box(Modifier.fillMaxSize(), Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Filled.VerifiedUser, null, Modifier.size(56.dp), StatusSafe)
                        Spacer(Modifier.height(16.dp))
                        Text("Your System is Clean", color = TextMain, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text("No background exfiltration detected.", color = TextMuted, fontSize = 13.sp)
                    }
                }
            } else {
                // Reached only when permission is held, loading has finished and at least one
                // report came back.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(top = 16.dp, bottom = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // No item key is given, so rows are tracked by position in the list.
                    items(reports) { report ->
                        GhostActivityItem(report, repository)
                    }
                }
            }
        }
    }

    // Drawn after the Scaffold, so the dialog overlays the whole screen, top bar included.
    if (showInfoDialog) {
        AlertDialog(
            onDismissRequest = { showInfoDialog = false },
            confirmButton = { TextButton(onClick = { showInfoDialog = false }) { Text("Got It", color = BrandBlue, fontWeight = FontWeight.Bold) } },
            title = { Text("How It Works", color = TextMain, fontWeight = FontWeight.Bold) },
            text = { Text("This feature detects 'Ghost Apps'—apps consuming data while inactive. By comparing data consumption with actual screen time.", color = TextMuted, fontSize = 13.sp) },
            shape = RoundedCornerShape(28.dp),
            containerColor = Color.White
        )
    }
}

@Composable
fun GhostActivityItem(report: UnusualAppReport, repository: DeviceRepository) {
    // Recomputed on every recomposition from the two report fields. The pair is split into the
    // label text and its color.
    val (riskLevel, riskColor) = getRiskLevel(report.activeTimeMs, report.totalBytes)

    GlassPanel(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The report's app supplies both the icon and the name shown beside it.
            AndroidAppIcon(report.app.icon, Modifier.size(42.dp))
            Spacer(Modifier.width(14.dp))

            // The weight lets this column take the space left after the icon, so the right-hand
            // block keeps its natural width.
            Column(modifier = Modifier.weight(1f)) {
                Text(report.app.name, color = TextMain, fontWeight = FontWeight.Bold, maxLines = 1)
                // Integer division truncates, so 1,999 ms shows as "1s" and anything under 1,000
                // ms shows as "0s".
                Text("Active: ${report.activeTimeMs / 1000}s", color = TextMuted, fontSize = 11.sp)
            }

            // Right Block: Consumption and Risk
            Column(horizontalAlignment = Alignment.End) {
                // The byte count is turned into a readable size by the repository, so the display
                // format depends on that method.
                Text(
                    text = repository.formatFileSize(report.totalBytes),
                    color = BrandBlue,
                    fontWeight = FontWeight.Black,
                    fontSize = 14.sp
                )
                Text(
                    text = riskLevel,
                    color = riskColor,
                    fontSize = 9.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}


@Composable
fun UnusualPermissionView(onOpenSettings: () -> Unit, onSeeGuide: () -> Unit) {
    // Fills the content area, and the padding keeps the centered column away from the edges.
    Box(modifier = Modifier.fillMaxSize().padding(24.dp), Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Filled.GppMaybe, null, Modifier.size(56.dp), StatusDanger)
            Spacer(Modifier.height(16.dp))
            Text("Usage Access Required", color = TextMain, fontSize = 18.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.height(8.dp))
            Text("Usage Access is required to cross-reference data usage with screen time. If the setting is restricted by Android, please use the guide video below.", color = TextMuted, fontSize = 13.sp, textAlign = TextAlign.Center, modifier = Modifier.padding(horizontal = 8.dp))
            Spacer(Modifier.height(24.dp))
            // Equal weights give the two buttons the same width, separated by a 12 dp gap.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                Button(onClick = onOpenSettings, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(BrandBlue)) { Text("Settings") }
                OutlinedButton(onClick = onSeeGuide, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp), border = BorderStroke(1.dp, BrandBlue)) { Text("See Guide") }
            }
        }
    }
}

// Classifies an app's risk from its active time and data traffic
fun getRiskLevel(activeTimeMs: Long, totalBytes: Long): Pair<String, Color> {
    // Whole seconds, truncated, so 10,999 ms becomes 10 and still passes a "<= 10" test.
    val timeSec = activeTimeMs / 1000
    // Whole mebibytes, truncated, so 10,485,759 bytes gives 9 and misses the first threshold.
    val dataMB = totalBytes / (1024 * 1024)

    // Branches are tested top to bottom and the first match wins. For example, 12 MB in 8 s
    // matches the first branch. 15 MB in 20 s fails the time limit of the first branch and falls
    // to the second. 7 MB in 40 s matches neither and takes the last label.
    return when {
        dataMB >= 10 && timeSec <= 10 -> "POTENTIAL SENSITIVE" to StatusDanger // Heavy data while closed
        // Needs both at least 5 MB and at most 30 s. An app above 10 MB with 11 to 30 s lands here
        // rather than in the first branch.
        dataMB >= 5 && timeSec <= 30  -> "SUSPICIOUS ACTIVITY" to Color(0xFFEF6C00) // Moderate data while barely open
        else -> "SAFE" to StatusSafe
    }
}
