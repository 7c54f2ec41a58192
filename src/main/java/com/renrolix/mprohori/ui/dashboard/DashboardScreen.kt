/*
 * Draws the main dashboard: a tappable scan ring in the centre, a bottom sheet holding the
 * permission warning and module grid, and three dialogs (About, Policies, Update). Scan state
 * flows in one direction: ScannerViewModel flows are collected into Compose state, a tap on the
 * ring calls startScan, and when isFinished turns true while the dashboard is on top the screen
 * navigates to Results and then calls consumeScanResult. Permission flags are read once at first
 * composition and again each time the lifecycle reaches RESUMED. The same state holders are handed
 * to the About dialog. The update check runs once on entry and only stores a result that is newer
 * than the installed build.
 */
package com.renrolix.mprohori.ui.dashboard

import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.widget.ImageView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BugReport
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.PieChart
import androidx.compose.material.icons.filled.Security
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.BottomSheetScaffold
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.DividerDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberBottomSheetScaffoldState
import androidx.compose.material3.rememberStandardBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.renrolix.mprohori.core.navigation.Screen
import com.renrolix.mprohori.core.update.UpdateInfo
import com.renrolix.mprohori.core.update.UpdateManager
import com.renrolix.mprohori.ui.scanner.ScannerViewModel
import com.renrolix.mprohori.ui.theme.ambientGradientBottom
import com.renrolix.mprohori.ui.theme.ambientGradientTop
import com.renrolix.mprohori.ui.theme.brandBlue
import com.renrolix.mprohori.ui.theme.statusDanger
import com.renrolix.mprohori.ui.theme.statusSafe
import com.renrolix.mprohori.ui.theme.textMain
import com.renrolix.mprohori.ui.theme.textMuted
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Composes the whole screen from local flags and ScannerViewModel flows, and owns every dialog's
 * visibility flag. Dialogs are drawn after the Box, so each one opens over the dashboard instead
 * of inside the sheet.
 */
@Composable
fun DashboardScreen(navController: NavHostController, viewModel: ScannerViewModel) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // The MutableState objects are kept as named values, not only used through delegation. That
    // lets the same holders be passed to ForensicPermissionsItem, which then sees the values
    // refreshed by the resume check below.
    val hasUsageAccessState = remember { mutableStateOf(checkUsageAccess(context)) }
    val hasOverlayAccessState = remember { mutableStateOf(Settings.canDrawOverlays(context)) }
    var hasUsageAccess by hasUsageAccessState
    var hasOverlayAccess by hasOverlayAccessState

    // Collecting currentStateFlow turns every lifecycle transition into a new key for the
    // LaunchedEffect below, so the effect restarts on each transition.
    val lifecycleState by lifecycleOwner.lifecycle.currentStateFlow.collectAsState()
    // Re-check permissions whenever the screen is resumed (e.g. back from settings)
    LaunchedEffect(lifecycleState) {
        if (lifecycleState == Lifecycle.State.RESUMED) {
            // If the state leaves RESUMED during this 500 ms wait, the key changes and the effect
            // is cancelled, so no stale re-check is written.
            delay(500)
            hasUsageAccess = checkUsageAccess(context)
            hasOverlayAccess = Settings.canDrawOverlays(context)
        }
    }

    // Each collected flow recomposes the screen on change. The ring, the percentage text and the
    // app label all read from these values.
    val isScanning by viewModel.isScanning.collectAsState()
    val progress by viewModel.progress.collectAsState()
    val currentApp by viewModel.currentApp.collectAsState()
    val isFinished by viewModel.isFinished.collectAsState()
    val lastScanTime by viewModel.lastScanTime.collectAsState()

    var showMenu by remember { mutableStateOf(false) }
    var showAboutDialog by remember { mutableStateOf(false) }
    var showPoliciesDialog by remember { mutableStateOf(false) }

    // One remembered UpdateManager survives recompositions. The check below and the onUpdate
    // download both use this same instance.
    val updateManager = remember { UpdateManager(context) }
    var updateData by remember { mutableStateOf<UpdateInfo?>(null) }

    // Keyed on Unit, so this runs once each time the screen enters composition. A null result from
    // checkForUpdates leaves updateData null, and no dialog appears.
    LaunchedEffect(Unit) {
        val info = updateManager.checkForUpdates()

        if (info != null) {
            // longVersionCode exists only from API 28. Older devices read the int versionCode
            // widened to Long, so both branches compare as Long against info.versionCode.
            val currentVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
            } else {
                context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
            }

            // Only a strictly higher code shows the dialog. For example, installed 41 and offered
            // 42 stores the info, while offered 41 or 40 does nothing.
            if (info.versionCode > currentVersionCode) {
                updateData = info
            }
        }
    }

    // A shared interaction source paired with indication = null below makes the ring clickable
    // with no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    val infiniteTransition = rememberInfiniteTransition(label = "radar")
    // Turns 0 to 360 degrees every 1800 ms at constant speed and restarts. The value is read only
    // by the sweep Box, which exists only while scanning.
    val rotation by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            animation = tween(1800, easing = LinearEasing)
        ),
        label = "rotation"
    )

    // The current route is tracked so a finished scan triggers navigation only when the dashboard
    // itself is the visible destination.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentRoute = navBackStackEntry?.destination?.route

    // Keyed on isFinished. If the flag turns true while another route is on top, nothing happens,
    // and the effect runs again only when isFinished changes or this screen re-enters composition.
    // consumeScanResult is called after navigate, so the result is consumed once the Results route
    // has been pushed.
    LaunchedEffect(isFinished) {
        if (isFinished && currentRoute == Screen.Dashboard.route) {
            navController.navigate(Screen.Results.route)
            viewModel.consumeScanResult()
        }
    }

    // The sheet starts partially expanded, showing the 260 dp peek set on the scaffold, and can be
    // dragged up to its content height.
    val sheetState = rememberStandardBottomSheetState(
        initialValue = SheetValue.PartiallyExpanded
    )
    val scaffoldState = rememberBottomSheetScaffoldState(bottomSheetState = sheetState)

    // The list is rebuilt on each recomposition. chunked(2) below turns these four entries into
    // two rows of two; an odd count would leave a final row with one module.
    val modules = listOf(
        DashboardModule("Security Advisor", Icons.Filled.Shield, Screen.Advisor.route),
        DashboardModule("Risk Insights", Icons.Filled.Info, Screen.ThreatAnalyzer.route),
        DashboardModule("App Statistics", Icons.Filled.PieChart, Screen.AppStats.route),
        DashboardModule("Adware Scan", Icons.Filled.BugReport, Screen.AdwareScan.route)
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(ambientGradientTop, ambientGradientBottom)))
    ) {
        BottomSheetScaffold(
            scaffoldState = scaffoldState,
            sheetPeekHeight = 260.dp,
            sheetShape = RoundedCornerShape(topStart = 32.dp, topEnd = 32.dp),
            sheetContainerColor = Color.White,
            sheetShadowElevation = 12.dp,
            sheetDragHandle = { BottomSheetDefaults.DragHandle(color = Color.LightGray) },
            containerColor = Color.Transparent,
            topBar = {
                DashboardTopBar(
                    showMenu = showMenu,
                    onShowMenuChange = { showMenu = it },
                    onAboutClick = { showAboutDialog = true },
                    onPoliciesClick = { showPoliciesDialog = true }
                )
            },
            sheetContent = {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight(0.85f)
                        .padding(bottom = 24.dp)
                ) {
                    // One warning covers both missing permissions
                    if (!hasUsageAccess || !hasOverlayAccess) {
                        item {
                            // Only the usage flag is passed. When needsUsage is false, the warning
                            // is showing because overlay access alone is missing.
                            PermissionWarning(
                                needsUsage = !hasUsageAccess,
                                context = context
                            )
                        }
                    }

                    item { Spacer(Modifier.height(4.dp)) }

                    items(modules.chunked(2)) { row ->
                        ModuleRow(row, isScanning, navController)
                    }

                    // These two spacers add 20 dp in total between the module grid and the footer.
                    item { Spacer(Modifier.height(8.dp)) }

                    item { Spacer(Modifier.height(12.dp)) }

                    item { SupportFooter(navController) }
                }
            }
        ) { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .background(Color.Transparent),
                contentAlignment = Alignment.TopCenter
            ) {
                Column(
                    modifier = Modifier.padding(top = 20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The 230 dp box is the tap target. Taps while isScanning is true are ignored,
                    // so a running scan is never restarted from here.
                    Box(
                        modifier = Modifier
                            .size(230.dp)
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null,
                                onClick = { if (!isScanning) viewModel.startScan() }
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        // Progress is passed as a lambda, so the indicator reads the latest value
                        // while drawing. The text below scales the same value by 100.
                        CircularProgressIndicator(
                            progress = { progress },
                            modifier = Modifier.size(210.dp),
                            color = statusSafe,
                            strokeWidth = 6.dp,
                            trackColor = Color.LightGray.copy(alpha = 0.15f),
                            strokeCap = StrokeCap.Round,
                        )

                        // The radar visuals exist only during a scan: a faint 1 dp outline plus a
                        // rotating sweep of the same 180 dp size.
                        if (isScanning) {
                            Canvas(modifier = Modifier.size(180.dp)) {
                                drawCircle(
                                    color = Color.LightGray.copy(alpha = 0.2f),
                                    style = Stroke(width = 1.dp.toPx())
                                )
                            }

                            // The sweep is transparent for the first 70% of the circle, then fades
                            // to translucent green at 100%. The tinted wedge covers about 108
                            // degrees, and the rotate modifier spins it with the animated angle.
                            Box(
                                modifier = Modifier
                                    .size(180.dp)
                                    .rotate(rotation)
                                    .background(
                                        Brush.sweepGradient(
                                            0.7f to Color.Transparent,
                                            1.0f to statusSafe.copy(alpha = 0.4f)
                                        ),
                                        shape = CircleShape
                                    )
                            )
                        }

                        Box(
                            modifier = Modifier
                                .size(90.dp)
                                .clip(CircleShape)
                                .background(Color.White),
                            contentAlignment = Alignment.Center
                        ) {
                            // Copying the icon into a local val lets the null check below
                            // smart-cast it, which the delegated currentApp property would not
                            // allow.
                            val appIcon = currentApp?.icon
                            if (isScanning && appIcon != null) {
                                AndroidAppIcon(drawable = appIcon, modifier = Modifier.size(48.dp))
                            } else {
                                Icon(
                                    imageVector = Icons.Filled.Security,
                                    contentDescription = null,
                                    modifier = Modifier.size(42.dp),
                                    tint = brandBlue
                                )
                            }
                        }
                    }

                    Spacer(Modifier.height(16.dp))
                    // The percentage truncates toward zero. For example, progress 0.374 gives
                    // 37.4, shown as "37%". When idle, the line shows lastScanTime instead.
                    Text(
                        text = if (isScanning) "${(progress * 100).toInt()}%" else "Last checked on: $lastScanTime",
                        color = brandBlue, fontSize = 18.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
                    )
                    // The elvis operator binds inside the scanning branch. A null currentApp or a
                    // null name both show "Initializing...", and the idle branch always shows the
                    // start prompt.
                    Text(
                        text = if (isScanning) currentApp?.name ?: "Initializing..." else "START SECURITY SCAN",
                        color = textMuted, fontSize = 13.sp, textAlign = TextAlign.Center, maxLines = 1,
                        modifier = Modifier.padding(horizontal = 24.dp)
                    )
                }
            }
        }
    }

    // Both remembered values live only while this block is composed. Closing and reopening the
    // dialog re-reads the package info and reformats the date.
    if (showAboutDialog) {
        val packageInfo = remember {
            context.packageManager.getPackageInfo(context.packageName, 0)
        }
        val updateDate = remember {
            // Month names and the AM/PM marker follow the device locale. lastUpdateTime is epoch
            // milliseconds, wrapped in a Date for formatting.
            val sdf = SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault())
            sdf.format(Date(packageInfo.lastUpdateTime))
        }

        AlertDialog(
            onDismissRequest = { showAboutDialog = false },
            confirmButton = { TextButton(onClick = { showAboutDialog = false }) { Text("CLOSE", fontWeight = FontWeight.Bold) } },
            title = { Text("ABOUT mProhori", fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp) },
            text = {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    item {
                        AboutHeader(packageInfo, context)
                    }
                    item { HorizontalDivider(Modifier, DividerDefaults.Thickness, color = Color.LightGray.copy(0.3f)) }

                    item {
                        // ForensicPermissionsItem returns a function, which is called here with
                        // the LazyItemScope as its argument so it can compose inside the list
                        // item.
                        ForensicPermissionsItem(hasUsageAccessState, hasOverlayAccessState)(this)
                    }

                    item {
                        MaintenanceItem(updateDate)(this)
                    }
                }
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = Color.White
        )
    }

    // Each policy row opens its URL in an external viewer through PolicyLinkItem. This dialog
    // keeps no state other than its visibility flag.
    if (showPoliciesDialog) {
        AlertDialog(
            onDismissRequest = { showPoliciesDialog = false },
            confirmButton = {
                TextButton(onClick = { showPoliciesDialog = false }) {
                    Text("CLOSE", fontWeight = FontWeight.Bold)
                }
            },
            title = { Text("POLICIES & TERMS", fontWeight = FontWeight.ExtraBold, letterSpacing = 1.sp) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    Text("mProhori does not collects your data.", color = statusSafe, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Divider(color = Color.LightGray.copy(alpha = 0.3f))

                    PolicyLinkItem("Privacy Policy", "https://app.example/privacy-policy", context)
                    PolicyLinkItem("Terms and Conditions", "https://app.example/terms-and-conditions", context)
                    PolicyLinkItem("App Permissions & Transparency", "https://app.example/app-permissions-transparency", context)
                }
            },
            shape = RoundedCornerShape(28.dp),
            containerColor = Color.White
        )
    }

    // The dialog stays up while updateData is non-null. After UPDATE NOW, a forced update keeps
    // the dialog visible, while an optional one clears updateData and closes it.
    updateData?.let { info ->
        UpdateDialog(
            updateInfo = info,
            onDismiss = { updateData = null },
            onUpdate = {
                updateManager.downloadAndInstall(info.apkUrl)
                if (!info.forceUpdate) updateData = null
            }
        )
    }
}

/**
 * Blocks every way out for a forced update: outside taps and back presses are ignored, and the
 * LATER button is not composed. Only UPDATE NOW remains, and its effect on visibility is left to
 * the caller's onUpdate.
 */
@Composable
fun UpdateDialog(updateInfo: UpdateInfo, onDismiss: () -> Unit, onUpdate: () -> Unit) {
    AlertDialog(
        onDismissRequest = { if (!updateInfo.forceUpdate) onDismiss() },
        title = {
            Text(
                text = "New Update Available",
                fontWeight = FontWeight.Bold,
                color = statusDanger
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.Top, // Stacks children vertically
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = "Version ${updateInfo.versionName} is ready.", color = textMain, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                Text(text = updateInfo.releaseNotes, color = textMuted, fontSize = 14.sp)

                if (updateInfo.forceUpdate) {
                    Spacer(Modifier.height(12.dp))
                    Text("This is a required security update.", color = statusDanger, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onUpdate,
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = brandBlue)
            ) {
                Text("UPDATE NOW", fontWeight = FontWeight.Black)
            }
        },
        dismissButton = {
            if (!updateInfo.forceUpdate) {
                TextButton(onClick = onDismiss) {
                    Text("LATER", color = textMuted, fontWeight = FontWeight.SemiBold)
                }
            }
        },
        shape = RoundedCornerShape(24.dp),
        containerColor = Color.White
    )
}

/**
 * Section titles are always upper-cased and drawn in a faded brand blue, with extra top padding to
 * separate groups.
 */
@Composable
fun AboutSectionHeader(title: String) {
    Text(
        title.uppercase(), fontSize = 11.sp, fontWeight = FontWeight.Black, color = brandBlue.copy(0.6f),
        modifier = Modifier.padding(top = 8.dp, bottom = 4.dp)
    )
}

/**
 * SpaceBetween pins the label left and the value right. A long value wraps with its lines
 * right-aligned.
 */
@Composable
fun AboutInfoRow(label: String, value: String) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(label, color = textMuted, fontSize = 13.sp)
        Text(value, color = textMain, fontSize = 13.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
    }
}

/**
 * The label takes the remaining width through weight(1f), so the status word and icon stay pinned
 * to the right edge whatever the label length.
 */
@Composable
fun PermissionStatusRow(label: String, granted: Boolean) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, modifier = Modifier.weight(1f), color = textMuted, fontSize = 13.sp)
        Text(
            text = if (granted) "GRANTED" else "REQUIRED",
            color = if (granted) statusSafe else statusDanger,
            fontSize = 11.sp, fontWeight = FontWeight.Black
        )
        Spacer(Modifier.width(6.dp))
        Icon(
            if (granted) Icons.Filled.CheckCircle else Icons.Filled.Cancel,
            null, Modifier.size(14.dp),
            tint = if (granted) statusSafe else statusDanger
        )
    }
}

/**
 * The row is both the click target and the layout. The caller's context starts an ACTION_VIEW
 * intent for the URL.
 */
@Composable
fun PolicyLinkItem(label: String, url: String, context: Context) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable {
                // clickable comes before padding in the chain, so the 8 dp vertical padding is
                // part of the touch area.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
            .padding(vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Filled.OpenInNew, // Specific icon for external links
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = brandBlue
        )
        Spacer(Modifier.width(12.dp))
        Text(
            text = label,
            color = textMain,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium
        )
    }
}

/**
 * Reads the GET_USAGE_STATS app-op for this app's own uid and package. Only MODE_ALLOWED counts as
 * granted; MODE_DEFAULT, MODE_IGNORED and any other mode return false.
 */
fun checkUsageAccess(context: Context): Boolean {
    val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
    // unsafeCheckOpNoThrow is used from API 29, where checkOpNoThrow became deprecated. Older
    // devices call the deprecated form with the same arguments.
    val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    } else {
        @Suppress("DEPRECATION")
        appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    }
    return mode == AppOpsManager.MODE_ALLOWED
}

/**
 * Draws a platform Drawable through an ImageView. The factory builds the view once, and update
 * re-applies the drawable on each recomposition, so a new current app swaps the icon. A null
 * drawable clears the image.
 */
@Composable
fun AndroidAppIcon(drawable: Drawable?, modifier: Modifier) {
    AndroidView(
        factory = { context -> ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_CENTER; setImageDrawable(drawable) } },
        modifier = modifier, update = { it.setImageDrawable(drawable) }
    )
}
