package com.renrolix.mprohori.ui.stats

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DataUsage
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.SystemUpdate
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material.icons.filled.Policy
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.core.navigation.Screen
import com.renrolix.mprohori.ui.components.BackTopBar
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.scanner.ScannerViewModel
import com.renrolix.mprohori.ui.theme.appBackground
import com.renrolix.mprohori.ui.theme.brandBlue
import com.renrolix.mprohori.ui.theme.textMain
import com.renrolix.mprohori.ui.theme.textMuted

private data class StatsTool(val title: String, val subtitle: String, val icon: ImageVector, val route: String)

private val statsTools = listOf(
    StatsTool("Active Time", "Screen time per app", Icons.Filled.Schedule, "active_time_stats"),
    StatsTool("Data Usage", "Data moved per app", Icons.Filled.DataUsage, "data_usage_stats"),
    StatsTool("Ghost Apps", "Data used while inactive", Icons.Filled.VisibilityOff, Screen.GhostApps.route),
    StatsTool("App Updates", "Apps left without updates", Icons.Filled.SystemUpdate, Screen.AppUpdate.route),
    StatsTool("App Analysis", "CPE, risk and signature", Icons.Filled.Policy, Screen.AppAnalysis.route),
    StatsTool("Hidden Apps", "Apps without a launcher icon", Icons.Filled.Visibility, Screen.HiddenApps.route)
)

@Composable
fun AppStatsScreen(navController: NavHostController, viewModel: ScannerViewModel) {
    val isScanning = viewModel.isScanning.collectAsState()
    val currentApp = viewModel.currentApp.collectAsState()
    val scannedApps = viewModel.scannedApps.collectAsState()
    val lastScanTime = viewModel.lastScanTime.collectAsState()
    val rotation = rememberInfiniteTransition(label = "stats_radar").animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(1500, easing = LinearEasing)), label = "stats_rotation"
    )
    val interactionSource = remember { MutableInteractionSource() }
    val playStoreCount = scannedApps.value.count { it.isPlayStore }

    Scaffold(
        containerColor = appBackground,
        topBar = { BackTopBar(navController, "App Statistics") }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                AppStatsScreenItem(
                    isScanning, viewModel, rotation, currentApp, scannedApps, lastScanTime, interactionSource,
                    navController, playStoreCount, scannedApps.value.size - playStoreCount
                )(this)
            }
            items(statsTools) { tool ->
                GlassPanel(Modifier.padding(horizontal = 24.dp).fillMaxWidth().clickable { navController.navigate(tool.route) }) {
                    Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                        Icon(tool.icon, contentDescription = null, tint = brandBlue)
                        Spacer(Modifier.width(14.dp))
                        Column {
                            Text(tool.title, color = textMain, fontWeight = FontWeight.Bold)
                            Text(tool.subtitle, color = textMuted, fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}
