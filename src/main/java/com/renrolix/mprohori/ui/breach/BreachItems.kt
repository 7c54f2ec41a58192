package com.renrolix.mprohori.ui.breach

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.renrolix.mprohori.ui.components.GlassPanel
import com.renrolix.mprohori.ui.theme.brandBlue
import com.renrolix.mprohori.ui.theme.statusDanger
import com.renrolix.mprohori.ui.theme.statusSafe
import com.renrolix.mprohori.ui.theme.textMain
import com.renrolix.mprohori.ui.theme.textMuted

@Composable
internal fun BreachErrorItem(message: String) {
    GlassPanel(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Error, contentDescription = null, tint = statusDanger)
            Spacer(Modifier.width(12.dp))
            Text(message, color = statusDanger, fontWeight = FontWeight.Bold)
        }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun BreachResultSummary(result: BreachResult) {
    GlassPanel(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp)) {
            Text(
                if (result.found > 0) "Found in ${result.found} breaches" else "No breaches found",
                color = if (result.found > 0) statusDanger else statusSafe, fontSize = 18.sp, fontWeight = FontWeight.Bold
            )
            if (result.fields.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Text("Leaked data", color = textMuted, fontSize = 12.sp)
                Spacer(Modifier.height(6.dp))
                FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    result.fields.forEach { field ->
                        Column(Modifier.clip(RoundedCornerShape(8.dp)).background(statusDanger.copy(alpha = 0.1f))) {
                            BreachSummaryFieldContent(field)
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun BreachFoundWarning() {
    GlassPanel(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Warning, contentDescription = null, tint = statusDanger)
            Spacer(Modifier.width(12.dp))
            Text("Change the passwords of these accounts and of any that share them.", color = textMain, fontSize = 13.sp)
        }
    }
}

@Composable
internal fun SourceCard(source: BreachSource) {
    GlassPanel(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(source.name, color = textMain, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            Text(source.date, color = brandBlue, fontSize = 12.sp)
        }
    }
}

@Composable
internal fun BreachSourcesNote() {
    Text(
        "Sources are public breach records that list this address; the date is when each breach happened.",
        color = textMuted, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 4.dp)
    )
}
