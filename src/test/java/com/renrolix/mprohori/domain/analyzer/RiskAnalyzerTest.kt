/*
 * Pins RiskAnalyzer's score bands, the extra score for apps from outside the Play Store, and its
 * threat patterns, using AppInfo values built by a helper whose fourth argument is the Play Store
 * flag.
 */
package com.renrolix.mprohori.domain.analyzer

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.INTERNET
import android.Manifest.permission.READ_CONTACTS
import android.Manifest.permission.READ_SMS
import com.renrolix.mprohori.data.model.AppInfo
import org.junit.Assert.assertEquals
import org.junit.Test

class RiskAnalyzerTest {
    private val analyzer = RiskAnalyzer()

    private fun app(vararg permissions: String, playStore: Boolean = true) =
        AppInfo("App", "com.example.app", null, playStore, false, "", permissions.toList())

    @Test
    fun scoreBandsAreLowUpToTwoMediumUpToSixHighFromSeven() {
        // The bands fix the weights. CAMERA once is MEDIUM and twice is still MEDIUM, so it scores
        // 3. Adding READ_CONTACTS to 6 reaches HIGH, and two of them stay LOW, so it scores 1.
        // Each repeat counts again.
        assertEquals(SensitivityLevel.LOW, analyzer.analyze(app(READ_CONTACTS, READ_CONTACTS)))
        assertEquals(SensitivityLevel.MEDIUM, analyzer.analyze(app(CAMERA)))
        assertEquals(SensitivityLevel.MEDIUM, analyzer.analyze(app(CAMERA, CAMERA)))
        assertEquals(SensitivityLevel.HIGH, analyzer.analyze(app(CAMERA, CAMERA, READ_CONTACTS)))
    }

    @Test
    fun anAppFromOutsideThePlayStoreScoresFiveMore() {
        assertEquals(SensitivityLevel.MEDIUM, analyzer.analyze(app(playStore = false)))
        // With no permissions, the off-store score of 5 is MEDIUM. Two READ_CONTACTS add 2, giving
        // 7, which is HIGH.
        assertEquals(SensitivityLevel.HIGH, analyzer.analyze(app(READ_CONTACTS, READ_CONTACTS, playStore = false)))
    }

    @Test
    fun patternsNeedInternetAndComeInFixedOrder() {
        assertEquals(emptyList<ThreatPattern>(), analyzer.detectPatterns(app(READ_SMS, CAMERA, ACCESS_FINE_LOCATION)))
        // The patterns come out in this order whatever order the permissions are listed in, and
        // only when INTERNET is present.
        val names = analyzer.detectPatterns(app(ACCESS_FINE_LOCATION, CAMERA, INTERNET, READ_SMS)).map { it.name }
        assertEquals(listOf("SMS Interception", "Privacy Risk", "Location Tracking"), names)
    }
}
