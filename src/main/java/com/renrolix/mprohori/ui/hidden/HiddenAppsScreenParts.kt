package com.renrolix.mprohori.ui.hidden

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.renrolix.mprohori.ui.theme.brandBlue
import com.renrolix.mprohori.ui.theme.textMuted

// Shared composable lambdas used by the hidden apps screen
object HiddenAppsScreenParts {

    // Top bar title
    internal val title: @Composable () -> Unit = {
        Text(
          text       = "Hidden Applications",
          fontWeight = FontWeight.Bold,
          color      = brandBlue
        )
    }

    // Top bar back navigation icon
    internal val backIcon: @Composable () -> Unit = {
        Icon(
          imageVector        = Icons.Default.ArrowBack,
          contentDescription = null,
          tint               = brandBlue
        )
    }

    // Explanatory header item of the hidden apps list
    internal val header: @Composable LazyItemScope.() -> Unit = {
      Text(
        text     = "The following apps do not have a launcher icon. They might be system services or background trackers.",
        color    = textMuted,
        fontSize = 13.sp,
        modifier = Modifier.padding(
          start  = 4.dp,
          end    = 4.dp,
          bottom = 8.dp,
        )
      )
    }
}
