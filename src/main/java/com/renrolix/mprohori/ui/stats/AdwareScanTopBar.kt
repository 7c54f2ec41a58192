/*
 * Draws the header row of the adware scan report: a back button, the bold title, and an info
 * button at the far right. It keeps no state of its own. The back button pops the navigation back
 * stack. The info button only sets the caller-owned dialog flag to true, so the caller must show
 * the dialog and clear the flag later.
 */
package com.renrolix.mprohori.ui.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Info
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

import com.renrolix.mprohori.ui.theme.appBackground
import com.renrolix.mprohori.ui.theme.brandBlue

@Composable
internal fun AdwareScanTopBar(navController: NavHostController, showInfoDialog: MutableState<Boolean>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(appBackground)
            .padding(horizontal = 8.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = { navController.popBackStack() }) {
            Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = brandBlue)
        }
        Text(
            text = "Adware Scan Report",
            color = brandBlue,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 4.dp)
        )
        // The weighted spacer takes up all the width left after the back button and title, which
        // pushes the info button to the end of the row.
        Spacer(modifier = Modifier.weight(1f))

        IconButton(onClick = { showInfoDialog.value = true }) {
            Icon(Icons.Outlined.Info, contentDescription = "Info", tint = brandBlue)
        }
    }
}
