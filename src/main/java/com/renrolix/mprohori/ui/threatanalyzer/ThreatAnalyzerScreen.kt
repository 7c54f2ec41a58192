/*
 * Shows the apps that have threat patterns, with a search box and category chips to narrow the
 * list; each card expands to show pattern details and can open the system settings page for that
 * app. The screen starts one load through loadThreatApps, which gets the appsWithThreats and
 * isLoading state holders. Chip counts and the visible list are not stored: they are rebuilt from
 * those holders, the search text and the selected chip on every recomposition. Categories are
 * matched by substring of the pattern name ("SMS", "Privacy", "Location"), and the counts, the
 * filter and getIconForPattern all use this same rule, so a renamed pattern drops out of all three
 * at once.
 */
package com.renrolix.mprohori.ui.threatanalyzer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Message
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.data.repository.DeviceRepository
import com.renrolix.mprohori.domain.analyzer.RiskAnalyzer
import com.renrolix.mprohori.domain.analyzer.ThreatPattern
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.dashboard.AndroidAppIcon
import com.renrolix.mprohori.ui.theme.appBackground
import com.renrolix.mprohori.ui.theme.brandBlue
import com.renrolix.mprohori.ui.theme.statusDanger
import com.renrolix.mprohori.ui.theme.statusWarning
import com.renrolix.mprohori.ui.theme.textMain
import com.renrolix.mprohori.ui.theme.textMuted
import kotlinx.coroutines.launch

/**
 * Screen entry point. It owns all list and filter state and passes each (AppInfo, patterns) pair
 * down to ThreatAppCard. The back arrow pops the navController back stack, and the info action
 * opens the guide dialog drawn at the end of this function.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ThreatAnalyzerScreen(navController: NavHostController, repository: DeviceRepository) {

    // Remembered so that one RiskAnalyzer instance lasts across recompositions and is the one
    // given to the load.
    val analyzer = remember { RiskAnalyzer() }
    // Scope tied to this composable's place in the composition; the load below is launched on it.
    val scope = rememberCoroutineScope()
    // Passed to the load together with the repository and analyzer.
    val context = LocalContext.current

    // Each entry pairs an app with the patterns found for it; the list stays empty until the load
    // writes to this holder.
    val appsWithThreats = remember { mutableStateOf<List<Pair<AppInfo, List<ThreatPattern>>>>(emptyList()) }
    // Starts true so the first frame shows the spinner rather than the "No matching apps found."
    // message.
    val isLoading = remember { mutableStateOf(true) }

    // UI States
    val searchQuery = remember { mutableStateOf("") }
    // Must be spelled exactly like an entry in filters, because the chip's selected check and the
    // when below compare whole strings.
    val selectedFilter = remember { mutableStateOf("All") }
    // Set by the top bar info action and cleared by either path that closes the dialog.
    val showInfoDialog = remember { mutableStateOf(false) }

    // Define filters so counts can be pre-calculated for the filter chips
    val filters = listOf("All", "SMS", "Privacy", "Location")


    // The Unit key means the effect starts once when the screen enters composition and does not
    // restart on recomposition.
    LaunchedEffect(Unit) {
        // The work is launched on the remembered scope, so it keeps going even when the effect is
        // cancelled. If the load throws, isLoading is never cleared and the spinner stays up.
        scope.launch {
            // The state holders themselves are passed, not their values, so the load can update
            // the list and clear the spinner.
            loadThreatApps(repository, analyzer, context, appsWithThreats, isLoading)
        }
    }

    // --- Pre-calculate counts for the filter chips ---
    val filterCounts = mapOf(
        "All" to appsWithThreats.value.size,
        "SMS" to appsWithThreats.value.count { it.second.any { p -> p.name.contains("SMS") } },
        "Privacy" to appsWithThreats.value.count { it.second.any { p -> p.name.contains("Privacy") } },
        "Location" to appsWithThreats.value.count { it.second.any { p -> p.name.contains("Location") } }
    )

    // Apply filters: Search query AND selected category chip.
    val filteredList = appsWithThreats.value.filter { (app, patterns) ->
        val matchesSearch = app.name.contains(searchQuery.value, ignoreCase = true)
        // "All" and any label not listed here fall to else, which lets every app through.
        val matchesFilter = when (selectedFilter.value) {
            "SMS" -> patterns.any { it.name.contains("SMS") }
            "Privacy" -> patterns.any { it.name.contains("Privacy") }
            "Location" -> patterns.any { it.name.contains("Location") }
            else -> true
        }
        // Both tests must pass. For example, query "cam" with the SMS chip selected keeps "Camera
        // Tool" only if one of its pattern names contains "SMS".
        matchesSearch && matchesFilter
    }

    // The list area fills whatever space the top bar leaves, through the padding passed into the
    // content lambda.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Threat Analyzer") },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, null) }
                },
                actions = {
                    IconButton(onClick = { showInfoDialog.value = true }) { Icon(Icons.Default.Info, null) }
                }
            )
        },
        containerColor = appBackground
    ) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {

            // 1. Search Input
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                placeholder = { Text("Search apps...") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                singleLine = true,
                shape = RoundedCornerShape(12.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = brandBlue, unfocusedBorderColor = Color.LightGray.copy(alpha=0.3f)
                )
            )

            // --- 2. FILTRATION CHIPS ROW ---
            // Horizontal row of category filters that narrow the list below.
            LazyRow(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ){
                // Fixed leading icon. It is not in filters, so it has no count and cannot be
                // selected.
                item { Icon(Icons.Default.FilterList, null, tint = textMuted) }
                // Built by index over filters. Each label reads its count from filterCounts, with
                // 0 if the key is missing. An app with both an SMS and a Location pattern is
                // counted under both chips, so the chip counts can add up to more than "All".
                items(filters.size) { index ->
                    FilterChip(
                        selected = selectedFilter.value == filters[index],
                        onClick = { selectedFilter.value = filters[index] },
                        label = { Text("${filters[index]} (${filterCounts[filters[index]] ?: 0})") }
                    )
                }
            }


            // 3. Main Content: List or Loading/Empty Indicator.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Loading is checked first, so an empty list during the load shows the spinner and
                // not the empty message.
                if (isLoading.value) {
                    // Centred inside the Box, although the Box aligns other content to the top
                    // start.
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = brandBlue)
                } else if (filteredList.isEmpty()) {
                    // Shown when the load found no apps, or when the search and chip together
                    // exclude every app.
                    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Info, null, modifier= Modifier.size(64.dp), tint = textMuted.copy(alpha=0.5f))
                        Spacer(Modifier.height(16.dp))
                        Text("No matching apps found.", color = textMuted, fontSize = 16.sp)
                    }
                } else {
                    // Only rebuilt after loading ends and at least one app matches.
                    LazyColumn(
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        // Each item is destructured from an (AppInfo, patterns) pair and keyed by
                        // package, so item state such as expanded stays with its app when the search
                        // or filter changes.
                        items(filteredList, key = { it.first.packageName }) { (app, patterns) ->
                            // Reuse the card component
                            ThreatAppCard(app, patterns)
                        }
                    }
                }
            }
        }
    }

    // 4. Information Guide Dialog (Triggered from TopAppBar)
    if (showInfoDialog.value) {
        // Drawn outside the Scaffold, so it appears over the whole screen. A tap outside and "Got
        // it" both close it by clearing showInfoDialog.
        AlertDialog(
            containerColor = Color.White,
            onDismissRequest = { showInfoDialog.value = false },
            confirmButton = { TextButton(onClick={showInfoDialog.value=false}){ Text("Got it") } },
            title = { Text("Threat Analyzer") },
            text = { Text("Apps are grouped by sensitive permission patterns such as SMS, Privacy and Location access.") },
            shape = RoundedCornerShape(28.dp)
        )
    }
}

/**
 * Card for one app: a summary row with icon, name, pattern icons and a count badge, plus a details
 * section that expands and collapses. The expanded flag and the dialog flag are remembered per
 * card. Because the list is keyed by package name, each card keeps its state when filtering
 * changes which cards are shown.
 */
@Composable fun ThreatAppCard(app: AppInfo, patterns: List<ThreatPattern>) {
    // --- State to toggle visibility of the expanded details ---
    val expanded = remember { mutableStateOf(false) }
    // Paired with indication = null below, so tapping the card toggles it without a ripple.
    val source = remember { MutableInteractionSource() }
    // Used to start the settings activities from the dialog's confirm button.
    val context = LocalContext.current

    // --- Dialog for permission adjustment suggested.
    val showDialog = remember { mutableStateOf(false) }

    // The dialog lists every pattern name as a bullet. "Open Settings" closes the dialog first,
    // then tries the app's own details page through a "package:" URI. If that start throws, it
    // opens the general settings screen instead, and that second start has no catch around it.
    if (showDialog.value) { AlertDialog(onDismissRequest = { showDialog.value = false }, title = { Text("Analyzing ${app.name}") }, text = { Text("To reduce the privacy sensitivity of this app, you can manually adjust its access in system settings.\n\nRevoking the following is recommended:\n\n" + patterns.joinToString("\n") { "\u2022 ${it.name}" }) }, confirmButton = { TextButton(onClick = { showDialog.value = false; try { context.startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply { data = Uri.parse("package:${app.packageName}") }) } catch (e: Exception) { context.startActivity(Intent(android.provider.Settings.ACTION_SETTINGS)) } }) { Text("Open Settings") } }, dismissButton = { TextButton(onClick = { showDialog.value = false }) { Text("Cancel") } }) }
    GlassPanel(Modifier.fillMaxWidth()) {
        // The whole card area toggles expanded on each tap. The "Adjust Permissions" button inside
        // the details handles its own clicks and opens the dialog instead.
        Column(modifier = Modifier.clickable(interactionSource = source, indication = null) { expanded.value = !expanded.value }.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AndroidAppIcon(app.icon, Modifier.size(40.dp))
                Spacer(Modifier.width(12.dp))
                // Takes the width left over between the icon and the chevron. Under the name, one
                // small icon is drawn per pattern, tinted with that pattern's colour. The count
                // badge turns statusDanger for more than two patterns and statusWarning otherwise,
                // so 3 patterns are shown in danger colour and 2 in warning colour.
                Column(Modifier.weight(1f)) {
                    Text(app.name, color = textMain, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    // --- Pattern icons to indicate which groups of permissions were sensitive.
                    Row(modifier= Modifier.padding(top=4.dp), verticalAlignment = Alignment.CenterVertically) { patterns.forEach { p -> Icon(getIconForPattern(p.name),null,Modifier.size(14.dp).padding(end=4.dp),tint=p.color) }; Text("${patterns.size} Sensitive Patterns", modifier = Modifier.padding(start=4.dp), color = if(patterns.size>2) statusDanger else statusWarning, fontSize = 11.sp, fontWeight=FontWeight.Bold) }
                }
                // The chevron follows the same expanded flag, so it points up while the details
                // are open.
                Icon(if (expanded.value) Icons.Default.ExpandLess else Icons.Default.ExpandMore, null, tint=textMuted)
            }
            // Animates the details in and out instead of switching them abruptly.
            AnimatedVisibility(visible = expanded.value) {
                Column(Modifier.fillMaxWidth().padding(top=12.dp)) {
                    // One row per pattern, in list order, with the same icon mapping as the
                    // summary row but drawn larger.
                    patterns.forEach { p ->
                        Row(Modifier.fillMaxWidth().padding(bottom=8.dp), verticalAlignment = Alignment.CenterVertically) {
                            Icon(getIconForPattern(p.name), null, Modifier.size(20.dp).padding(end=8.dp), tint = p.color)
                            Text(p.description, color = textMain, fontSize = 13.sp)
                        }
                    }
                    Spacer(Modifier.height(8.dp))
                    // Aligned to the end of the details column. It only sets showDialog, and the
                    // dialog itself is composed at the top of this card.
                    TextButton(onClick={showDialog.value=true}, Modifier.align(Alignment.End)) { Icon(Icons.Default.Settings,null,Modifier.size(16.dp)); Spacer(Modifier.width(4.dp)); Text("Adjust Permissions"); }
                }
            }
        }
    }
}

// Checks whether the app holds any of the permissions behind the pattern
fun isPatternPermissionGranted(context: Context, packageName: String, pattern: ThreatPattern): Boolean { val pm = context.packageManager; val permsToCheck = when { pattern.name.contains("SMS") -> listOf(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS); pattern.name.contains("Location") -> listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION); pattern.name.contains("Privacy") -> listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO); else -> emptyList() }; return permsToCheck.any { pm.checkPermission(it, packageName) == PackageManager.PERMISSION_GRANTED } }

// Mapping detailed patterns to visual icons
fun getIconForPattern(patternName: String): ImageVector { return when { patternName.contains("SMS") -> Icons.Default.Message; patternName.contains("Privacy") -> Icons.Default.PhotoCamera; patternName.contains("Location") -> Icons.Default.LocationOn; else -> Icons.Default.Warning } }
