package com.renrolix.mprohori.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.renrolix.mprohori.data.repository.DeviceRepository

/** Whether usage access is granted, read again each time the screen resumes, such as on return from settings. */
@Composable
fun rememberUsageAccess(repository: DeviceRepository): Boolean {
    var granted by remember { mutableStateOf(repository.hasUsageStatsPermission()) }
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { granted = repository.hasUsageStatsPermission() }
    return granted
}
