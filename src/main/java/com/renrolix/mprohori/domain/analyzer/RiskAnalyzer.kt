/*
 * Rates an AppInfo from its permission list and its install source. analyze adds up weighted
 * points into a score and maps that score to a SensitivityLevel. detectPatterns looks for internet
 * access combined with SMS, camera, microphone or precise-location permissions and returns a
 * ThreatPattern for each match. Neither method keeps state between calls.
 */
package com.renrolix.mprohori.domain.analyzer

import android.Manifest
import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.ui.theme.badgeOrange
import com.renrolix.mprohori.ui.theme.badgeRed

class RiskAnalyzer {
    val criticalPermissions = listOf(
        Manifest.permission.READ_SMS,
        Manifest.permission.RECEIVE_SMS,
        Manifest.permission.SEND_SMS,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.CAMERA,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    private val warningPermissions = listOf(
        Manifest.permission.READ_CONTACTS,
        Manifest.permission.READ_CALL_LOG,
        Manifest.permission.GET_ACCOUNTS
    )

    fun analyze(app: AppInfo): SensitivityLevel {
        var score = 0
        
        // Matching uses full names such as android.permission.CAMERA, and each entry counts once
        // per occurrence, so a duplicated permission adds its weight twice.
        app.permissions.forEach { perm ->
            if (perm in criticalPermissions) score += 3
            else if (perm in warningPermissions) score += 1
        }

        // An app not from the Play Store gains 5 points, so a single critical permission then
        // reaches HIGH: 5 + 3 = 8.
        if (!app.isPlayStore) {
            score += 5
        }

        // Example: CAMERA plus READ_CONTACTS gives 3 + 1 = 4, which is MEDIUM. Three warning
        // permissions give exactly 3, also MEDIUM.
        return when {
            score >= 7 -> SensitivityLevel.HIGH
            score in 3..6 -> SensitivityLevel.MEDIUM
            else -> SensitivityLevel.LOW
        }
    }

    fun detectPatterns(app: AppInfo): List<ThreatPattern> {
        val patterns = mutableListOf<ThreatPattern>()
        val perms = app.permissions

        val hasInternet = perms.contains(Manifest.permission.INTERNET)
        
        // Only READ_SMS or RECEIVE_SMS together with INTERNET triggers this pattern; SEND_SMS
        // alone does not.
        if (hasInternet && (perms.contains(Manifest.permission.READ_SMS) || perms.contains(Manifest.permission.RECEIVE_SMS))) {
            patterns.add(ThreatPattern("SMS Interception", "Can read private texts and send them to a remote server.", badgeRed))
        }

        if (hasInternet && (perms.contains(Manifest.permission.CAMERA) || perms.contains(Manifest.permission.RECORD_AUDIO))) {
            patterns.add(ThreatPattern("Privacy Risk", "Can record audio/video and upload media in the background.", badgeRed))
        }
        
        if (hasInternet && perms.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            patterns.add(ThreatPattern("Location Tracking", "Can monitor precise GPS coordinates and broadcast them.", badgeOrange))
        }

        return patterns
    }
}
