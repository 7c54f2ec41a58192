/*
 * Checks that PermissionMapper.getDescription looks up permission names after removing everything
 * up to the last dot, and that it falls back to a general sentence for unknown names.
 */
package com.renrolix.mprohori.domain.analyzer

import org.junit.Assert.assertEquals
import org.junit.Test

class PermissionMapperTest {
    @Test
    fun anyPrefixUpToTheLastDotIsStripped() {
        val sms = "Allows the app to read all text messages stored on your phone."
        assertEquals(sms, PermissionMapper.getDescription("android.permission.READ_SMS"))
        assertEquals(sms, PermissionMapper.getDescription("com.vendor.custom.READ_SMS"))
        // A bare name with no dot is looked up as it stands.
        assertEquals(sms, PermissionMapper.getDescription("READ_SMS"))
    }

    @Test
    fun unknownNamesGetTheFallbackSentence() {
        // Lookup is case-sensitive: a lowercased name does not match and gets the fallback.
        assertEquals(
            "This is a standard system permission required for the app to function properly.",
            PermissionMapper.getDescription("android.permission.read_sms")
        )
    }
}
