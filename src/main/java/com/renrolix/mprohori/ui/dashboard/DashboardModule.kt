/*
 * Bundles a title, a vector icon and a route string into one immutable value type with generated
 * equality and copy.
 */
package com.renrolix.mprohori.ui.dashboard

import androidx.compose.ui.graphics.vector.ImageVector

data class DashboardModule(
    val title: String,
    val icon: ImageVector,
    val route: String
)
