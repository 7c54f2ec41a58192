/*
 * Lists the installed apps as cards and shows a per-app analysis when one card is opened.
 * AppAnalysisScreen owns all the state, and the cards and rows below it only draw what they are
 * given and report clicks back up. The list is loaded once. A click sets expandedPackage, and a
 * second effect keyed on that value fetches the analysis map. Only the open card receives that
 * map, and it draws it as label/value rows. The top bar opens an info dialog that is drawn outside
 * the Scaffold.
 */
package com.renrolix.mprohori.ui.stats

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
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
import com.renrolix.mprohori.ui.theme.textMain
import com.renrolix.mprohori.ui.theme.textMuted

/**
 * Only one package can be expanded at a time, so a single analysisData and a single
 * isAnalysisLoading flag serve every card.
 */
@Composable
fun AppAnalysisScreen(controller: NavHostController, repository: DeviceRepository) {
    // --- STATE MANAGEMENT ---
    var appList by remember { mutableStateOf<List<AppInfo>>(emptyList()) }
    // Starts true so the full-screen spinner shows until the first getInstalledApps call returns,
    // rather than flashing an empty list.
    var isLoading by remember { mutableStateOf(true) }

    // To track which app is currently expanded
    var expandedPackage by remember { mutableStateOf<String?>(null) }

    // To store analysis data for the expanded app
    var analysisData by remember { mutableStateOf<Map<String, Any>?>(null) }
    var isAnalysisLoading by remember { mutableStateOf(false) }

    // MD3 Info Dialog Trigger
    var showInfoDialog by remember { mutableStateOf(false) }

    // --- DATA FETCHING ---
    LaunchedEffect(Unit) {
        // LaunchedEffect(Unit) runs once while this screen stays in composition. An empty result
        // shows an empty LazyColumn with no message.
        appList = repository.getInstalledApps()
        // Cleared only after appList is assigned, so the list is never drawn before its data
        // arrives.
        isLoading = false
    }

    // Fetch detailed analysis whenever an app is expanded
    LaunchedEffect(expandedPackage) {
        // A change of expandedPackage cancels the previous run of this block and starts a new one.
        // Opening app B while app A is loading therefore restarts the spinner for B.
        expandedPackage?.let { pkg ->
            isAnalysisLoading = true
            val data = repository.getDetailedAppAnalysis(pkg)
            // An empty map is replaced by a one-entry map, so the open card shows the row "Error |
            // Could not extract metadata…" instead of an empty section.
            analysisData = if (data.isEmpty()) mapOf("Error" to "Could not extract metadata for this app.") else data
            isAnalysisLoading = false
        } ?: run {
            // Collapsing drops the cached result, so reopening the same app fetches it again.
            analysisData = null
        }
    }

    Scaffold(
        topBar = {
            AppAnalysisTopBar(controller) { showInfoDialog = true }
        },
        containerColor = appBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).background(appBackground)) {
            if (isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = brandBlue)
                }
            } else {
                // Rendered only after the initial fetch has finished.
                LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Keys must be unique, so two AppInfo entries with the same packageName cannot
                    // both be listed. The stable keys keep each card's remembered state tied to
                    // its app when the list changes.
                    items(appList, key = { it.packageName }) { info ->
                        val isExpanded = expandedPackage == info.packageName

                        // Collapsed cards always get null data and false loading. Analysis of the
                        // open app therefore never appears in another card. Clicking a different
                        // card moves expansion straight to it.
                        AnalysisAppCard(
                            app = info,
                            isExpanded = isExpanded,
                            analysisData = if (isExpanded) analysisData else null,
                            isLoadingData = isExpanded && isAnalysisLoading,
                            onClick = {
                                // Toggle logic
                                expandedPackage = if (isExpanded) null else info.packageName
                            }
                        )
                    }
                }
            }
        }
    }

    // MD3 Alert Dialog
    if (showInfoDialog) {
        // Both the dismiss request and CLOSE reset the same flag. The flag is not remembered
        // across configuration changes, so the dialog closes on recreation.
        AlertDialog(
            onDismissRequest = { showInfoDialog = false },
            confirmButton = { TextButton(onClick = { showInfoDialog = false }) { Text("CLOSE", color = brandBlue) } },
            title = { Text("CPE & Risk Logic", fontWeight = FontWeight.Bold) },
            text = {
                Text("• CPE: Standard identifier used by NIST NVD to track vulnerabilities.\n\n" +
                        "• Risk Scoring: Assessment is based on 'Dangerous' permissions found in the APK manifest.\n\n" +
                        "• CVE: Known vulnerabilities mapped to the app's current version and platform."
                )
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = Color.White
        )
    }
}

/**
 * Back, the title, and the info button that opens the screen's dialog, as on the other stats screens.
 */
@Composable
fun AppAnalysisTopBar(controller: NavHostController, onInfoClick: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(appBackground).padding(horizontal = 8.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = { controller.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = brandBlue) }
        Text("App Analysis", color = brandBlue, fontSize = 20.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 4.dp))
        // The weighted spacer takes all the leftover width, which pushes the info button to the
        // far end of the row.
        Spacer(Modifier.weight(1f))
        IconButton(onClick = onInfoClick) { Icon(Icons.Outlined.Info, "Info", tint = brandBlue) }
    }
}

/**
 * Stateless card: expansion, data and loading all come from the caller, and a tap only calls
 * onClick.
 */
@Composable
fun AnalysisAppCard(
    app: AppInfo,
    isExpanded: Boolean,
    analysisData: Map<String, Any>?,
    isLoadingData: Boolean,
    onClick: () -> Unit
) {
    // Remembered so the same source survives recomposition. Because indication is null, a tap
    // gives no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    GlassPanel(modifier = Modifier.fillMaxWidth()) {
        // The click target is the whole column, including the expanded details, so tapping
        // anywhere in the open card collapses it.
        Column(
            Modifier
                .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
                .padding(16.dp)
        ) {
            // CARD HEADER (Always Visible)
            Row(verticalAlignment = Alignment.CenterVertically) {
                AndroidAppIcon(app.icon, modifier = Modifier.size(48.dp))
                Spacer(Modifier.width(16.dp))
                Column(Modifier.weight(1f)) {
                    // One line with the default clip overflow, whereas the package name below ends
                    // with an ellipsis.
                    Text(app.name, color = textMain, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(
                        app.packageName,
                        color = textMuted,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // Arrow Icon
                Icon(
                    imageVector = if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = "Toggle Details",
                    tint = brandBlue
                )
            }

            // EXPANDED SECTION (Detailed Analysis)
            // Expands and collapses over 300 ms
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(animationSpec = tween(300)),
                exit = shrinkVertically(animationSpec = tween(300))
            ) {
                // While hidden, this content is removed by AnimatedVisibility, so the rows are
                // composed only when the card is open or animating.
                Column(modifier = Modifier.padding(top = 12.dp, bottom = 8.dp)) {
                    HorizontalDivider(
                        color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f),
                        thickness = 1.dp,
                        modifier = Modifier.padding(bottom = 12.dp)
                    )
                    // The loading flag takes priority over any data. A null map draws nothing
                    // under the divider.
                    if (isLoadingData) {
                        CircularProgressIndicator(color = brandBlue)
                    } else {
                        // Rows appear in the map's own iteration order, so the repository decides
                        // the order of the details.
                        analysisData?.forEach { (label, value) -> AnalysisDataRow(label, value) }
                    }
                }
            }
        }
    }
}

/**
 * Label and value split the row 40/60 by weight, with the value right-aligned. Labels containing
 * "Hash" (case-sensitive) switch the value to 10sp monospace. For example "SHA-256 Hash" is styled
 * this way, while "hash" is not.
 */
@Composable
fun AnalysisDataRow(label: String, value: Any) {
    val isHash = label.contains("Hash")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            label,
            // M3 Data Hierarchy: Labels are muted/lighter weight
            modifier = Modifier.weight(0.4f),
            color = textMuted,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
        // toString() lets any value type be shown. Collections appear in Kotlin's bracketed form,
        // for example "[a, b]". Long values wrap within the 60% column because no maxLines is set.
        Text(
            value.toString(),
            // M3 Data Hierarchy: Values are prominent
            modifier = Modifier.weight(0.6f),
            color = textMain,
            fontSize = if(isHash) 10.sp else 13.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = if(isHash) FontFamily.Monospace else FontFamily.Default,
            textAlign = TextAlign.End
        )
    }
}
