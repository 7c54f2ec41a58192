/*
 * Defines the app's fixed ARGB colours as top-level values for gradients, background, badges,
 * brand, status and text, which screens and ColorAliases read.
 */
package com.renrolix.mprohori.ui.theme

import androidx.compose.ui.graphics.Color

val ambientGradientTop = Color(0xFFDCE8FF)
val ambientGradientBottom = Color(0xFFF5F8FF)
val appBackground = Color(0xFFF4F6FB)
val badgeOrange = Color(0xFFEF6C00)
val badgeRed = Color(0xFFE53935)
val brandBlue = Color(0xFF1A56DB)
val statusDanger = Color(0xFFD32F2F)
val statusSafe = Color(0xFF2E7D32)
val statusWarning = Color(0xFFF9A825)
val textMain = Color(0xFF1B1F2A)
val textMuted = Color(0xFF6B7280)

