/*
 * Shows one exposed data field name as a small, bold, danger-coloured label.
 */
package com.renrolix.mprohori.ui.breach

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrolix.mprohori.ui.theme.statusDanger
import java.util.Locale

@Composable
internal fun BreachSummaryFieldContent(field: String) {
    // Underscores become spaces, and the ROOT locale keeps the casing independent of device
    // language, so "email_address" shows as "EMAIL ADDRESS".
    val text = field.replace("_", " ").uppercase(Locale.ROOT)
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
        color = statusDanger,
        fontSize = 10.sp,
        fontWeight = FontWeight.Bold
    )
}
