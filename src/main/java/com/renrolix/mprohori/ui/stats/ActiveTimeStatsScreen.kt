/*
 * Shows how long each app was in the foreground over a chosen period, and only after usage access
 * is granted. ActiveTimeStatsScreen holds the filter, result list, loading flag and dialog flag.
 * Whenever the access result or the filter changes, it builds a start and end window in epoch
 * milliseconds and asks DeviceRepository.getAppsByActiveTime for pairs of app and duration. The
 * content area then shows one view in priority order: the permission prompt, a spinner, an
 * empty-period message, or a list of ActiveAuditItem rows. ActiveAuditInfoDialog is an overlay
 * opened from the top bar.
 */
package com.renrolix.mprohori.ui.stats

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.GppMaybe
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.data.repository.DeviceRepository
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.components.rememberUsageAccess
import com.renrolix.mprohori.ui.dashboard.AndroidAppIcon
import com.renrolix.mprohori.ui.theme.appBackground
import com.renrolix.mprohori.ui.theme.brandBlue
import com.renrolix.mprohori.ui.theme.statusDanger
import com.renrolix.mprohori.ui.theme.textMain
import com.renrolix.mprohori.ui.theme.textMuted
import java.util.Calendar
import java.util.Locale

@Composable
fun ActiveTimeStatsScreen(navController: NavHostController, repository: DeviceRepository) {
    val context = LocalContext.current
    // Held with remember rather than rememberSaveable, so the selection lasts across
    // recompositions but not across a configuration change. TODAY is the starting value.
    var selectedFilter by remember { mutableStateOf(ActiveAuditFilter.TODAY) }
    // Each pair is an app and its active time in milliseconds, which ActiveAuditItem formats. The
    // list keeps the order the repository returns.
    var activeList by remember { mutableStateOf<List<Pair<AppInfo, Long>>>(emptyList()) }
    // Starts true so that, once access is granted, the first frame shows the spinner instead of
    // the empty-period message before any load has finished.
    var isLoading by remember { mutableStateOf(true) }
    var showInfoDialog by remember { mutableStateOf(false) }
    // Read again each time the screen resumes, so returning from settings with access granted
    // changes the key below and triggers a load.
    val hasUsage = rememberUsageAccess(repository)

    // Keyed on both values, so granting access or tapping another chip runs this block again with
    // a new window.
    LaunchedEffect(hasUsage, selectedFilter) {
        // Without access no query runs. The else branch still clears isLoading, so the flag is not
        // left set while the permission view is shown.
        if (hasUsage) {
            isLoading = true
            val end = System.currentTimeMillis()
            // TODAY is anchored to a calendar boundary, while the other two filters are rolling
            // windows that end at the current moment.
            val start = when(selectedFilter) {
                // Builds local midnight of the current day in the device's default time zone. For
                // example, at 14:30 the window covers 14.5 hours.
                ActiveAuditFilter.TODAY -> Calendar.getInstance().apply {
                    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
                }.timeInMillis
                ActiveAuditFilter.LAST_7_DAYS -> end - (7 * 24 * 60 * 60 * 1000L)
                // The int product 30*24*60*60 is 2,592,000, and multiplying by 1000L gives
                // 2,592,000,000 as a Long. That is above Int.MAX_VALUE (2,147,483,647), so the
                // long literal is what keeps this value from wrapping. The 7-day case yields
                // 604,800,000 either way.
                ActiveAuditFilter.LAST_30_DAYS -> end - (30 * 24 * 60 * 60 * 1000L)
            }
            // end is captured before the query, so the window closes at the moment the load began
            // rather than when the results arrive.
            activeList = repository.getAppsByActiveTime(start, end)
            isLoading = false
        } else { isLoading = false }
    }

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier.fillMaxWidth().background(appBackground).padding(horizontal = 8.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = brandBlue) }
                Text("Active Time Stats", color = brandBlue, fontWeight = FontWeight.Bold, fontSize = 20.sp, modifier = Modifier.padding(start = 4.dp))
                // The weighted spacer takes all free width and pushes the info button to the far
                // end of the bar.
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { showInfoDialog = true }) { Icon(Icons.Outlined.Info, null, tint = brandBlue) }
            }
        }, containerColor = appBackground
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).background(appBackground)) {
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // One chip per enum entry, in declaration order. A tap writes selectedFilter,
                // which reruns the load effect above.
                ActiveAuditFilter.entries.forEach { filter ->
                    val borderColor = if (selectedFilter == filter) Color.Transparent else MaterialTheme.colorScheme.outline.copy(alpha = 0.2f)
                    // A selected chip gets a transparent border, so the filled brandBlue container
                    // alone marks it; unselected chips keep a faint outline.
                    FilterChip(selected = selectedFilter == filter, onClick = { selectedFilter = filter }, label = { Text(filter.label) }, shape = RoundedCornerShape(10.dp), colors = FilterChipDefaults.filterChipColors(containerColor = Color.Transparent, labelColor = textMuted, selectedContainerColor = brandBlue, selectedLabelColor = Color.White), border = FilterChipDefaults.filterChipBorder(enabled = true, selected = selectedFilter == filter, borderColor = borderColor, selectedBorderColor = Color.Transparent, borderWidth = 1.dp))
                }
            }
            // Permission is checked first so the spinner or a list is never shown without access.
            // Loading is checked before emptiness so an empty list during a load is not shown as
            // "no logs".
            if (!hasUsage) {
                // SETTINGS opens the system usage-access settings list. GUIDE hands the guide link
                // to whatever app handles ACTION_VIEW.
                ActiveAuditPermissionView(onOpenSettings = { context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)) },
                    onSeeGuide = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=CkMCCeTzyUI"))) })
            } else if (isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = brandBlue, strokeWidth = 3.dp) }
            } else if (activeList.isEmpty()) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No usage logs found for this period.", color = textMuted) }
            } else {
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Rows are produced by index, and each reads the app and the duration from the
                    // pair at that position.
                    items(activeList.size) { i -> ActiveAuditItem(activeList[i].first, activeList[i].second) }
                }
            }
        }
    }
    // Drawn over the screen while the flag is set. Dismissing the dialog only sets the flag back
    // to false.
    if (showInfoDialog) { ActiveAuditInfoDialog(onDismiss = { showInfoDialog = false }) }
}

/**
 * Stateless prompt for missing usage access. The caller supplies both actions, so this view starts
 * nothing by itself.
 */
@Composable
fun ActiveAuditPermissionView(onOpenSettings: () -> Unit, onSeeGuide: () -> Unit) {
    Box(modifier = Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(Icons.Default.GppMaybe, null, modifier = Modifier.size(56.dp), tint = statusDanger)
            Spacer(Modifier.height(16.dp)); Text("Usage Access Required", color = textMain, fontWeight = FontWeight.Black, fontSize = 18.sp)
            Spacer(Modifier.height(8.dp))
            Text("Access is needed to calculate screen time for forensic audits. If the setting is restricted by Android, please use the guide video below.", color = textMuted, textAlign = TextAlign.Center, fontSize = 13.sp, modifier = Modifier.padding(horizontal = 8.dp))
            Spacer(Modifier.height(24.dp))
            // Both buttons take weight 1f, so they split the row width equally after the 12dp gap.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                Button(onOpenSettings, Modifier.weight(1f), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = brandBlue)) { Text("SETTINGS") }
                OutlinedButton(onSeeGuide, Modifier.weight(1f), shape = RoundedCornerShape(12.dp), border = BorderStroke(1.dp, brandBlue)) { Text("GUIDE") }
            }
        }
    }
}

/**
 * One list row showing an app's icon, name and package, with its active time in milliseconds
 * formatted on the right.
 */
@Composable
fun ActiveAuditItem(app: AppInfo, time: Long) {
    // Keyed on time, so the string is rebuilt only when the duration changes, not on every
    // recomposition.
    val formatted = remember(time) {
        // Hours are not wrapped at 24. For example, 3,725,000 ms gives h=1, m=2, s=5, shown as
        // "01h : 02m : 05s", and 90,000,000 ms shows as "25h : 00m : 00s".
        val s = (time / 1000) % 60; val m = (time / (1000 * 60)) % 60; val h = time / (1000 * 60 * 60)
        // When h is 0 the hours field is dropped, so 125,000 ms becomes "02m : 05s".
        // Locale.getDefault() decides which digits are used.
        if (h > 0) String.format(Locale.getDefault(), "%02dh : %02dm : %02ds", h, m, s)
        else String.format(Locale.getDefault(), "%02dm : %02ds", m, s)
    }
    GlassPanel(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            AndroidAppIcon(app.icon, modifier = Modifier.size(42.dp))
            Spacer(Modifier.width(14.dp))
            // weight(1f) gives the text column all remaining width, which keeps the duration
            // pinned at the right edge. Only the package line is ellipsized when it is too long.
            Column(Modifier.weight(1f)) {
                Text(text = app.name, fontWeight = FontWeight.Bold, color = textMain, fontSize = 15.sp, maxLines = 1)
                Text(text = app.packageName, color = textMuted, fontSize = 10.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            Text(text = formatted, fontWeight = FontWeight.Black, color = brandBlue, fontSize = 12.sp)
        }
    }
}

/**
 * Both the confirm button and an outside dismissal call onDismiss. The caller owns the visibility
 * flag, so this dialog keeps no state.
 */
@Composable
fun ActiveAuditInfoDialog(onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss) { Text("GOT IT", color = brandBlue, fontWeight = FontWeight.Bold) } },
        title = { Text("About Active Logs", fontWeight = FontWeight.Black, fontSize = 18.sp) },
        text = { Text("The accuracy depends on Android's data. Changing your device's time can cause significant calculation variety.", fontSize = 13.sp, color = textMuted) },
        shape = RoundedCornerShape(24.dp), containerColor = Color.White
    )
}
