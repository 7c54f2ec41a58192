/*
 * Lists installed apps that are not flagged high risk, with how many days have passed since each
 * was last updated, and opens a system app page for any app the user picks. AppUpdateScreen loads
 * the list once from DeviceRepository in a coroutine and keeps it in Compose state, along with a
 * loading flag and a dialog flag. Once loading ends, the spinner is swapped for a lazy list. Each
 * row is drawn by UpdateListItem, which works out the age in whole days and highlights ages above
 * 150. Its button calls back into the screen, which builds and launches the intent.
 */
package com.renrolix.mprohori.ui.stats

import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.net.toUri
import androidx.navigation.NavHostController
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.data.repository.DeviceRepository
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.dashboard.AndroidAppIcon
import com.renrolix.mprohori.ui.theme.appBackground
import com.renrolix.mprohori.ui.theme.brandBlue
import com.renrolix.mprohori.ui.theme.statusDanger
import com.renrolix.mprohori.ui.theme.textMain
import com.renrolix.mprohori.ui.theme.textMuted
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

@Composable
fun AppUpdateScreen(navController: NavHostController, repository: DeviceRepository) {
    // These values are held with remember so they survive recomposition. appList starts empty and
    // isChecking starts true, so the first frame shows the spinner rather than an empty list.
    var appList by remember { mutableStateOf<List<AppInfo>>(emptyList()) }
    var isChecking by remember { mutableStateOf(true) }
    // When true, this shows the AlertDialog drawn after the Scaffold. The info button sets it, and
    // both dismissing and GOT IT clear it.
    var showInfoDialog by remember { mutableStateOf(false) }

    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current

    // Keying on Unit makes the effect run once when the screen enters composition, not on every
    // recomposition. The work is launched in the scope from rememberCoroutineScope, which is
    // cancelled when this composable leaves composition.
    LaunchedEffect(Unit) {
        coroutineScope.launch {
            val installedApps = repository.getInstalledApps()

            // Both assignments run after the fetch completes, so the spinner stays until the list
            // is ready; if getInstalledApps throws, isChecking is never cleared and the spinner
            // remains. Only apps whose isHighRisk is false are kept; the list shown is this
            // filtered subset, not every installed app.
            appList = installedApps.filter { !it.isHighRisk }
            isChecking = false
        }
    }

    Scaffold(
        topBar = {
            Row(
                Modifier
                    .fillMaxWidth()
                    .background(appBackground)
                    .padding(horizontal = 8.dp, vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Pops the navigation back stack, returning to whatever destination opened this
                // screen.
                IconButton(onClick = { navController.popBackStack() }) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = brandBlue)
                }
                Text(
                    text = "App Update Analysis",
                    color = brandBlue,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 4.dp)
                )
                // The weighted spacer takes up all the remaining width, which pushes the info
                // button to the far end of the bar.
                Spacer(Modifier.weight(1f))

                IconButton(onClick = { showInfoDialog = true }) {
                    Icon(Icons.Default.Info, contentDescription = "Info", tint = brandBlue)
                }
            }
        },
        containerColor = appBackground
    ) { padding ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .background(appBackground),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Exactly one branch is composed at a time. Both fill the column, so the spinner is
            // centred on the whole content area below the top bar.
            if (isChecking) {
                Column(
                    Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator(color = brandBlue)
                    Spacer(Modifier.height(16.dp))
                    Text("Auditing installation ages...", color = textMuted, fontSize = 14.sp)
                }
            } else {
                LazyColumn(
                    Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // No key is given, so rows are identified by their position in appList.
                    items(appList) { app ->
                        UpdateListItem(
                            app = app,
                            onCheckClick = {
                                try {
                                    // This asks for any activity that shows details for the given
                                    // package. If none can handle it, startActivity throws and the
                                    // catch below opens the settings page instead.
                                    val intent = Intent(Intent.ACTION_SHOW_APP_INFO).apply {
                                        putExtra(Intent.EXTRA_PACKAGE_NAME, app.packageName)
                                    }
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    // This fallback targets the system app details screen. That
                                    // screen takes the package as a "package:<name>" URI in the
                                    // intent data rather than as an extra.
                                    context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                        data = "package:${app.packageName}".toUri()
                                    })
                                }
                            }
                        )
                    }
                }
            }
        }
    }

    if (showInfoDialog) {
        AlertDialog(
            onDismissRequest = { showInfoDialog = false },
            title = { Text("App Update Analysis", fontWeight = FontWeight.Bold) },
            text = {
                Text("This tool displays the 'Last Updated' date for apps. It helps identify major user/social apps that haven't received updates in over 150 days, which can leave vulnerabilities unpatched. To update an app, tap 'Check' to open the app's official Google Play Store page, then tap the Update button.")
            },
            confirmButton = {
                TextButton(onClick = { showInfoDialog = false }) { Text("GOT IT", fontWeight = FontWeight.Bold, color = brandBlue) }
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = Color.White
        )
    }
}

@Composable
fun UpdateListItem(app: AppInfo, onCheckClick: () -> Unit) {
    // Both values are in milliseconds, so the difference is the elapsed time since the last
    // update. It is recomputed on every recomposition of the row.
    val diffMillis = System.currentTimeMillis() - app.lastUpdateTime
    // toDays truncates toward zero. For example, 36 hours (129,600,000 ms) gives 1, and 3.9 days
    // gives 3. A lastUpdateTime slightly in the future gives a small negative diff that truncates
    // to 0.
    val daysAgo = TimeUnit.MILLISECONDS.toDays(diffMillis)

    GlassPanel(Modifier.fillMaxWidth()) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            // Fixing the icon at 44dp keeps every row's text column aligned at the same start
            // position.
            AndroidAppIcon(app.icon, Modifier.size(44.dp))
            Spacer(Modifier.width(16.dp))

            // The weight lets the text column take whatever width is left after the icon and
            // button, so a long name is cut to one line with an ellipsis instead of squeezing the
            // button.
            Column(Modifier.weight(1f)) {
                Text(
                    text = app.name,
                    color = textMain,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )

                // Anything under a full day, plus any negative count, reads "Updated today".
                // Otherwise the raw count is shown, so 1 reads "1 days ago".
                val timeText = if (daysAgo <= 0) "Updated today" else "Last updated $daysAgo days ago"
                // The cut-off is strict. 150 days stays muted, while 151 turns red, and the same
                // test below makes it bold.
                val timeColor = if (daysAgo > 150) statusDanger else textMuted

                Text(
                    timeText,
                    color = timeColor,
                    fontSize = 12.sp,
                    fontWeight = if (daysAgo > 150) FontWeight.Bold else FontWeight.Normal
                )
            }

            // The row only forwards the click. Which screen opens is decided by the lambda the
            // caller passes in.
            Button(
                onClick = onCheckClick,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brandBlue),
                contentPadding = PaddingValues(horizontal = 16.dp),
                modifier = Modifier.height(38.dp)
            ) {
                Text("Check", fontWeight = FontWeight.Bold, fontSize = 13.sp)
            }
        }
    }
}
