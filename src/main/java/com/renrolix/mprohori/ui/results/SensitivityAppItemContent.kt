/*
 * Renders the expanded body of one app's sensitivity entry: a divider, a heading, up to five
 * permission names as bullets, a count of any extra permissions, and a full-width button. The
 * component keeps no state of its own. The button's click goes straight to onDetailClick, so
 * whatever happens next is decided by the caller. As an extension on AnimatedVisibilityScope, it
 * can only be called from inside an AnimatedVisibility content block.
 */
package com.renrolix.mprohori.ui.results

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.ui.theme.BrandBlue
import com.renrolix.mprohori.ui.theme.TextMain
import com.renrolix.mprohori.ui.theme.TextMuted

@Composable
internal fun AnimatedVisibilityScope.SensitivityAppItemContent(
    app: AppInfo,
    onDetailClick: () -> Unit
) {
    Column(
        modifier = Modifier.padding(top = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The faint divider at 20% alpha separates this body from whatever the caller draws above
        // it.
        HorizontalDivider(color = Color.LightGray.copy(alpha = 0.2f))
        Spacer(Modifier.height(12.dp))
        Text("Permissions Requested:", color = TextMain, fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))

        // An empty list shows one placeholder line, so the section is never blank. Each bullet
        // keeps only the text after the last dot, so "android.permission.CAMERA" shows as
        // "CAMERA", and a name with no dot is shown whole.
        if (app.permissions.isEmpty()) {
            Text("No special permissions requested.", color = TextMuted, fontSize = 12.sp)
        } else {
            // Show first 5 permissions
            app.permissions.take(5).forEach { permission ->
                Text("• ${permission.split(".").last()}", color = TextMuted, fontSize = 12.sp)
            }
            // The overflow line appears only when there are more than five permissions. For
            // example, 8 permissions give five bullets followed by "... and 3 more".
            if (app.permissions.size > 5) {
                Text(
                    "... and ${app.permissions.size - 5} more",
                    color = BrandBlue,
                    fontSize = 11.sp
                )
            }
        }

        Spacer(Modifier.height(16.dp))
        // The button's container is brand blue at 10% alpha, and its label is full-strength brand
        // blue.
        Button(
            onClick = onDetailClick,
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = BrandBlue.copy(alpha = 0.1f),
                contentColor = BrandBlue
            )
        ) {
            Text("View Technical Details")
        }
    }
}
