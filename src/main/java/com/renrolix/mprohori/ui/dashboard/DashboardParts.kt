package com.renrolix.mprohori.ui.dashboard

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.core.navigation.Screen
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.theme.brandBlue
import com.renrolix.mprohori.ui.theme.statusDanger
import com.renrolix.mprohori.ui.theme.textMain
import com.renrolix.mprohori.ui.theme.textMuted

/**
 * The title bar; showMenu is the open state of its menu, which offers the About and Policies
 * dialogs.
 */
@Composable
fun DashboardTopBar(
    showMenu: Boolean,
    onShowMenuChange: (Boolean) -> Unit,
    onAboutClick: () -> Unit,
    onPoliciesClick: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("mProhori", color = brandBlue, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f))
        // The box anchors the menu to the button that opens it.
        Box {
            IconButton(onClick = { onShowMenuChange(true) }) {
                Icon(Icons.Filled.MoreVert, contentDescription = "Menu", tint = brandBlue)
            }
            DropdownMenu(expanded = showMenu, onDismissRequest = { onShowMenuChange(false) }) {
                DropdownMenuItem(text = { Text("About") }, onClick = { onShowMenuChange(false); onAboutClick() })
                DropdownMenuItem(text = { Text("Policies & Terms") }, onClick = { onShowMenuChange(false); onPoliciesClick() })
            }
        }
    }
}

/**
 * One row of module cards; a tap opens the module's route, except while a scan runs.
 */
@Composable
fun ModuleRow(row: List<DashboardModule>, isScanning: Boolean, navController: NavHostController) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        row.forEach { module ->
            GlassPanel(
                modifier = Modifier
                    .weight(1f)
                    .clickable(enabled = !isScanning) { navController.navigate(module.route) }
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 18.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Icon(module.icon, contentDescription = null, tint = brandBlue, modifier = Modifier.size(32.dp))
                    Spacer(Modifier.height(8.dp))
                    Text(module.title, color = textMain, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Shown while usage or overlay access is missing; the button opens the system page for the missing
 * one, usage access first.
 */
@Composable
fun PermissionWarning(needsUsage: Boolean, context: Context) {
    GlassPanel(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp)) {
        Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Warning, contentDescription = null, tint = statusDanger, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(12.dp))
            Text(
                if (needsUsage) "Usage access is needed to audit app activity." else "Overlay access is needed to warn you over other apps.",
                color = textMain, fontSize = 13.sp, modifier = Modifier.weight(1f)
            )
            Spacer(Modifier.width(8.dp))
            Button(
                onClick = {
                    context.startActivity(
                        if (needsUsage) Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                        else Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${context.packageName}"))
                    )
                },
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = statusDanger)
            ) { Text("GRANT") }
        }
    }
}

/**
 * The sheet's footer, leading to the Breach Check.
 */
@Composable
fun SupportFooter(navController: NavHostController) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Has your e-mail appeared in a data breach?", color = textMuted, fontSize = 12.sp, textAlign = TextAlign.Center)
        TextButton(onClick = { navController.navigate(Screen.BreachCheck.route) }) {
            Text("CHECK DATA BREACH", color = brandBlue, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * The About dialog's head: this app's icon, name and version.
 */
@Composable
fun AboutHeader(packageInfo: PackageInfo, context: Context) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        AndroidAppIcon(drawable = packageInfo.applicationInfo?.loadIcon(context.packageManager), modifier = Modifier.size(48.dp))
        Spacer(Modifier.width(12.dp))
        Column {
            Text(packageInfo.applicationInfo?.loadLabel(context.packageManager)?.toString() ?: packageInfo.packageName,
                color = textMain, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text("Version ${packageInfo.versionName}", color = textMuted, fontSize = 13.sp)
        }
    }
}
