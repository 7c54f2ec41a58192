package com.renrolix.mprohori.ui.advisor

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.VerifiedUser
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.core.navigation.Screen
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.data.repository.DeviceRepository
import com.renrolix.mprohori.domain.analyzer.PermissionMapper
import com.renrolix.mprohori.domain.analyzer.RiskAnalyzer
import com.renrolix.mprohori.domain.analyzer.SensitivityLevel
import com.renrolix.mprohori.ui.components.BackTopBar
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.components.rememberUsageAccess
import com.renrolix.mprohori.ui.results.SIDELOADED_FILTER
import com.renrolix.mprohori.ui.theme.AppBackground
import com.renrolix.mprohori.ui.theme.BrandBlue
import com.renrolix.mprohori.ui.theme.RecommendOrange
import com.renrolix.mprohori.ui.theme.StatusSafe
import com.renrolix.mprohori.ui.theme.TextMain
import com.renrolix.mprohori.ui.theme.TextMuted

/** One thing the device's owner should do, with the button that goes there. */
private data class Recommendation(val title: String, val details: List<String>, val actionLabel: String, val action: () -> Unit)

@Composable
fun SecurityAdvisorScreen(navController: NavHostController, repository: DeviceRepository) {
    val context = LocalContext.current
    val analyzer = remember { RiskAnalyzer() }
    var apps by remember { mutableStateOf<List<AppInfo>?>(null) }
    val hasUsage = rememberUsageAccess(repository)

    LaunchedEffect(Unit) { apps = repository.getInstalledApps() }

    fun openAppSettings(app: AppInfo) =
        context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${app.packageName}")))

    fun appCount(count: Int) = if (count == 1) "1 app" else "$count apps"

    val recommendations = apps?.let { list ->
        val highRisk = list.filter { analyzer.analyze(it) == SensitivityLevel.HIGH }.map { app ->
            Recommendation(
                "Review ${app.name}",
                analyzer.detectPatterns(app).map { "${it.name}: ${it.description}" } +
                    app.permissions.filter { it in analyzer.criticalPermissions }.distinct().map { PermissionMapper.getDescription(it) },
                "OPEN APP SETTINGS"
            ) { openAppSettings(app) }
        }
        val sideloaded = list.filter { !it.isPlayStore }
        val hidden = list.filter { it.isHidden }
        highRisk + listOfNotNull(
            Recommendation("${appCount(sideloaded.size)} installed from outside the Play Store", sideloaded.map { it.name }, "REVIEW THEM") {
                navController.navigate("${Screen.Results.route}?filter=${Uri.encode(SIDELOADED_FILTER)}")
            }.takeIf { sideloaded.isNotEmpty() },
            Recommendation("${appCount(hidden.size)} without a launcher icon", hidden.map { it.name }, "SHOW HIDDEN APPS") {
                navController.navigate(Screen.HiddenApps.route)
            }.takeIf { hidden.isNotEmpty() },
            Recommendation("Grant usage access", listOf("Needed to audit screen time and background data."), "OPEN SETTINGS") {
                context.startActivity(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
            }.takeIf { !hasUsage }
        )
    }

    Scaffold(
        containerColor = AppBackground,
        topBar = { BackTopBar(navController, "Security Advisor") }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            when {
                recommendations == null -> CircularProgressIndicator(color = BrandBlue)
                recommendations.isEmpty() -> Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Filled.VerifiedUser, null, Modifier.size(56.dp), StatusSafe)
                    Spacer(Modifier.height(16.dp))
                    Text("Nothing needs doing", color = TextMain, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(16.dp))
                    Button(
                        onClick = { navController.navigate(Screen.Scanner.route) }, shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
                    ) { Text("RUN FULL SCAN") }
                }
                else -> LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    items(recommendations) { RecommendationCard(it) }
                    item {
                        RecommendationCard(Recommendation("Re-check after your changes", emptyList(), "RUN FULL SCAN") {
                            navController.navigate(Screen.Scanner.route)
                        })
                    }
                }
            }
        }
    }
}

@Composable
private fun RecommendationCard(recommendation: Recommendation) {
    GlassPanel(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(recommendation.title, color = RecommendOrange, fontWeight = FontWeight.Bold)
            recommendation.details.forEach { Text("• $it", color = TextMuted, fontSize = 12.sp) }
            Spacer(Modifier.height(8.dp))
            Button(
                onClick = recommendation.action, shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = RecommendOrange)
            ) { Text(recommendation.actionLabel) }
        }
    }
}
