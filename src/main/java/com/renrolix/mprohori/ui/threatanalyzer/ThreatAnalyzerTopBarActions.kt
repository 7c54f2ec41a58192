/*
 * Draws the analyzer screen's header row: a back button that pops navigation, a bold title, and an
 * info button pushed to the far end. It opens nothing itself; it only flips the caller's
 * showInfoDialog flag.
 */
package com.renrolix.mprohori.ui.threatanalyzer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.renrolix.mprohori.ui.theme.AppBackground
import com.renrolix.mprohori.ui.theme.BrandBlue

@Composable
fun ThreatAnalyzerTopBarActions(
    navController: NavHostController,
    showInfoDialog: MutableState<Boolean>,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(AppBackground)
            .padding(horizontal = 8.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Pops one back-stack entry. The returned boolean is ignored, so the click does nothing
        // visible when there is no entry to pop.
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(
                Icons.Default.ArrowBack,
                contentDescription = "Back"
            )
        }

        Text(
            text = "App Permission Analysis",
            color = BrandBlue,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 4.dp)
        )

        // The weighted spacer takes all leftover width, which keeps the info button at the right
        // edge whatever the title's length.
        Spacer(modifier = Modifier.weight(1f))

        // This only ever sets the flag to true; nothing in this row sets it back to false.
        IconButton(onClick = { showInfoDialog.value = true }) {
            Icon(
                Icons.Default.Info,
                contentDescription = "About"
            )
        }
    }
}
