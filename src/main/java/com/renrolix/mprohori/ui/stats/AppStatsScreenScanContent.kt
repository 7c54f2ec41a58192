/*
 * Draws one of two states for the top of the scan panel, chosen by the flag that AnimatedContent
 * passes in. While scanning, it shows a 160dp radar made of a faint ring, a sweep highlight turned
 * by the rotation state and a white centre disc with the current app's icon. Otherwise it shows a
 * button that starts a scan through the view model. Rotation and current app are read from State
 * holders here, so each change to them recomposes this content. The button label depends only on
 * whether the app list is empty.
 */
package com.renrolix.mprohori.ui.stats

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Analytics
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.ui.dashboard.AndroidAppIcon
import com.renrolix.mprohori.ui.scanner.ScannerViewModel
import com.renrolix.mprohori.ui.theme.BrandBlue

internal class AppStatsScreenScanContent(
    private val viewModel: ScannerViewModel,
    private val rotation: State<Float>,
    private val currentlyScanningApp: State<AppInfo?>,
    private val allApps: State<List<AppInfo>>
) {
    /**
     * targetScanning is the state AnimatedContent gave this instance, not a fresh read of the
     * scanning flag. A view being animated out therefore keeps its own branch until it leaves.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        targetScanning: Boolean
    ) {
        if (targetScanning) {
            // Static ring, rotating sweep highlight and the icon of the app being scanned
            Box(
                modifier = Modifier.size(160.dp),
                contentAlignment = Alignment.Center
            ) {
                // Children of the Box draw in order, so the ring lies beneath the sweep and the
                // centre disc. drawCircle with no radius or centre uses half the smaller canvas
                // side around the centre, which here is an 80dp radius.
                Canvas(modifier = Modifier.fillMaxSize()) {
                    drawCircle(
                        color = Color.LightGray.copy(alpha = 0.3f),
                        style = Stroke(width = 1.dp.toPx())
                    )
                }
                // The sweep gradient stays transparent up to 0.7 of the turn and blends to
                // half-alpha BrandBlue at 1.0, so the visible tail covers the last 0.3 × 360 = 108
                // degrees. rotate takes rotation.value in degrees, so the tail turns with that
                // state, and CircleShape keeps it inside the ring.
                Box(
                    modifier = Modifier.fillMaxSize()
                        .rotate(rotation.value)
                        .background(
                            brush = Brush.sweepGradient(
                                0.7f to Color.Transparent,
                                1.0f to BrandBlue.copy(alpha = 0.5f)
                            ),
                            shape = CircleShape
                        )
                )
                // The 70dp white disc is drawn last and covers the middle of the sweep, leaving
                // the highlight visible only as a band near the edge.
                Box(
                    modifier = Modifier.size(70.dp).clip(CircleShape).background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    // If no app is under scan, or the app has no icon, the Analytics vector in
                    // BrandBlue stands in at a smaller 32dp.
                    if (currentlyScanningApp.value?.icon != null) {
                        AndroidAppIcon(
                            currentlyScanningApp.value?.icon,
                            Modifier.size(40.dp)
                        )
                    } else {
                        Icon(
                            imageVector = Icons.Default.Analytics,
                            contentDescription = null,
                            modifier = Modifier.size(32.dp),
                            tint = BrandBlue
                        )
                    }
                }
            }
        } else {
            // The press only calls startScan. The radar appears only when the scanning state
            // passed down from the panel becomes true, not on the press itself.
            Button(
                onClick = { viewModel.startScan() },
                modifier = Modifier.height(50.dp).width(200.dp),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = BrandBlue)
            ) {
                // An empty app list gives "START SCAN"; any listed app switches the label to
                // "RE-SCAN SYSTEM".
                Text(
                    text = if (allApps.value.isEmpty()) "START SCAN" else "RE-SCAN SYSTEM",
                    color = Color.White,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}
