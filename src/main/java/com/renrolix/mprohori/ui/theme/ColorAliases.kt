package com.renrolix.mprohori.ui.theme

// The same colours under the names some screens use, in a file of their own so their JVM getters
// don't clash with Color.kt's.
val AppBackground = appBackground
val BrandBlue = brandBlue
val RecommendOrange = badgeOrange
val StatusDanger = statusDanger
val StatusSafe = statusSafe
val SuccessGreen = statusSafe
val TextMain = textMain
val TextMuted = textMuted
