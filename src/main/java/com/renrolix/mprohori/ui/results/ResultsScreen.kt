package com.renrolix.mprohori.ui.results

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.domain.analyzer.SensitivityLevel
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.dashboard.AndroidAppIcon
import com.renrolix.mprohori.ui.scanner.ScannerViewModel
import com.renrolix.mprohori.ui.theme.AppBackground
import com.renrolix.mprohori.ui.theme.BrandBlue
import com.renrolix.mprohori.ui.theme.TextMain
import kotlinx.coroutines.flow.first

// The install-source filters, which App Statistics' counts also open.
const val PLAY_STORE_FILTER = "Play Store"
const val SIDELOADED_FILTER = "Sideloaded"

// "All", then the sensitivity levels, then the install sources.
val resultFilters = listOf("All") + SensitivityLevel.entries.map { it.label } + listOf(PLAY_STORE_FILTER, SIDELOADED_FILTER)

fun matchesFilter(app: AppInfo, filter: String): Boolean = when (filter) {
    PLAY_STORE_FILTER -> app.isPlayStore
    SIDELOADED_FILTER -> !app.isPlayStore
    in SensitivityLevel.entries.map { it.label } -> SensitivityLevel.valueOf(app.sensitivity).label == filter
    else -> true
}

@Composable
fun ResultsScreen(navController: NavHostController, viewModel: ScannerViewModel, scannedApps: List<AppInfo>, filter: String) {
    // The filter argument selects the first chip; later taps change it here, and the choice is kept
    // while App Detail is on top.
    val selectedFilter = rememberSaveable { mutableStateOf(filter) }
    val filterCounts = resultFilters.associateWith { f -> scannedApps.count { matchesFilter(it, f) } }
    val shown = scannedApps.filter { matchesFilter(it, selectedFilter.value) }

    // Opened before any scan has run (as from the Security Advisor), the list starts the shared scan
    // and shows its apps when it ends; it takes that result itself, so the dashboard doesn't open
    // Results for it again.
    LaunchedEffect(Unit) {
        if (scannedApps.isEmpty()) {
            viewModel.startScan()
            viewModel.isFinished.first { it }
            viewModel.consumeScanResult()
        }
    }

    Scaffold(
        containerColor = AppBackground,
        topBar = {
            TopAppBar(
                title = { Text("Scan Results", color = BrandBlue, fontWeight = FontWeight.Bold) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = BrandBlue)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = AppBackground)
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                items(resultFilters.size) { index -> FilterChipItem(resultFilters, filterCounts, selectedFilter)(this, index) }
            }
            LazyColumn(
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                items(shown.size, key = AppItemKeyAt({ it.packageName }, shown)) { index -> AppItem(shown, viewModel, navController)(this, index) }
            }
        }
    }
}

/**
 * One scanned app: icon, name and sensitivity; a tap expands it into its permissions and the button
 * that calls onClick.
 */
@Composable
fun SensitivityAppItem(app: AppInfo, onClick: () -> Unit) {
    val expanded = remember { mutableStateOf(false) }
    val level = SensitivityLevel.valueOf(app.sensitivity)
    GlassPanel(Modifier.fillMaxWidth()) {
        Column(Modifier.clickable { expanded.value = !expanded.value }.padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AndroidAppIcon(drawable = app.icon, modifier = Modifier.size(42.dp))
                Spacer(Modifier.width(14.dp))
                Column(Modifier.weight(1f)) {
                    Text(app.name, color = TextMain, fontWeight = FontWeight.Bold, maxLines = 1)
                    Text(level.label, color = level.color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
                }
                SensitivityIconContent(expanded)()
            }
            AnimatedVisibility(visible = expanded.value) {
                SensitivityAppItemContent(app, onClick)
            }
        }
    }
}
