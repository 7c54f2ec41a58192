/*
 * Turns an Android permission string into a plain-language sentence for display. A fixed map holds
 * the sentences, keyed by the last dot-separated segment of a permission name. getDescription
 * strips any package prefix before the lookup, so the full name android.permission.CAMERA and the
 * bare name CAMERA both resolve to the same text. Names that are not in the map fall back to one
 * generic sentence. The object keeps no mutable state, so calls need no setup and can come in any
 * order.
 */
package com.renrolix.mprohori.domain.analyzer

/**
 * Because this is a Kotlin object, a single instance is created on first access and shared by
 * every caller.
 */
object PermissionMapper {
    /**
     * Keys are bare names without the android.permission prefix. The lookup uses only the last
     * segment, so a permission from another package whose last segment matches a key, such as
     * com.example.CAMERA, gets the same text as the platform one. Keys are case-sensitive, so a
     * lowercase camera misses and gets the fallback.
     */
    private val descriptionMap = mapOf(
        "READ_CONTACTS" to "Allows the app to read your contact list and see everyone you know.",
        "WRITE_CONTACTS" to "Allows the app to modify or delete contacts in your address book.",
        "GET_ACCOUNTS" to "Allows the app to see the list of accounts (Google, Facebook, etc.) logged into this phone.",
        "ACCESS_FINE_LOCATION" to "Allows the app to pinpoint your exact GPS coordinates.",
        "ACCESS_COARSE_LOCATION" to "Allows the app to see your approximate location using Wi-Fi and cell towers.",
        "ACCESS_BACKGROUND_LOCATION" to "Allows the app to track your location at all times, even when you aren't using the app.",
        "READ_PHONE_STATE" to "Allows the app to know your phone number, network info, and if you are currently on a call.",
        "READ_PHONE_NUMBERS" to "Allows the app to see your device's phone number.",
        "CALL_PHONE" to "Allows the app to dial phone numbers without your intervention. This can cause unexpected charges.",
        "READ_CALL_LOG" to "Allows the app to see your history of incoming and outgoing calls.",
        "WRITE_CALL_LOG" to "Allows the app to delete or change your call history entries.",
        "ADD_VOICEMAIL" to "Allows the app to add messages to your voicemail inbox.",
        "USE_SIP" to "Allows the app to make or receive internet calls.",
        "PROCESS_OUTGOING_CALLS" to "Allows the app to see what number you are dialing and even redirect the call.",
        "READ_SMS" to "Allows the app to read all text messages stored on your phone.",
        "RECEIVE_SMS" to "Allows the app to listen for and read incoming text messages.",
        "SEND_SMS" to "Allows the app to send text messages. This could lead to unexpected costs.",
        "RECEIVE_MMS" to "Allows the app to read incoming picture or video messages.",
        "RECEIVE_WAP_PUSH" to "Allows the app to monitor or record messages sent via WAP.",
        "CAMERA" to "Allows the app to take photos and record videos at any time.",
        "RECORD_AUDIO" to "Allows the app to record sound using your microphone at any time.",
        "BODY_SENSORS" to "Allows the app to access data from sensors like heart rate monitors.",
        "BODY_SENSORS_BACKGROUND" to "Allows the app to monitor body sensors while the app is in the background.",
        "UWB_RANGING" to "Allows the app to determine the distance between this device and others using Ultra-Wideband.",
        "READ_EXTERNAL_STORAGE" to "Allows the app to read any file stored on your phone's memory or SD card.",
        "WRITE_EXTERNAL_STORAGE" to "Allows the app to save, change, or delete files on your phone.",
        "READ_MEDIA_IMAGES" to "Allows the app to see all your personal photos.",
        "READ_MEDIA_VIDEO" to "Allows the app to see all your recorded videos.",
        "READ_MEDIA_AUDIO" to "Allows the app to see and play all your music and voice recordings.",
        "READ_MEDIA_VISUAL_USER_SELECTED" to "Allows the app to access only the specific photos or videos you select.",
        "MANAGE_EXTERNAL_STORAGE" to "Provides total access to all files in the device storage. Very high risk.",
        "READ_CALENDAR" to "Allows the app to see all your past and future appointments and events.",
        "WRITE_CALENDAR" to "Allows the app to add, remove, or change events in your calendar.",
        "USE_BIOMETRIC" to "Allows the app to use fingerprint or face unlock for authentication.",
        "USE_FACIAL_RECOGNITION" to "Allows the app to use face scanning hardware.",
        "USE_FINGERPRINT" to "Allows the app to use the fingerprint sensor.",
        "ACTIVITY_RECOGNITION" to "Allows the app to track if you are walking, biking, or driving.",
        "BLUETOOTH_SCAN" to "Allows the app to look for nearby Bluetooth devices.",
        "BLUETOOTH_CONNECT" to "Allows the app to pair and talk to your Bluetooth devices.",
        "BLUETOOTH_ADVERTISE" to "Allows this device to be seen by other Bluetooth devices.",
        "NEARBY_WIFI_DEVICES" to "Allows the app to find and connect to nearby Wi-Fi devices without needing location access.",
        "SYSTEM_ALERT_WINDOW" to "Allows the app to draw windows on top of other apps. Often used by malware to steal passwords.",
        "WRITE_SETTINGS" to "Allows the app to change your system settings like brightness or ringtones.",
        "REQUEST_INSTALL_PACKAGES" to "Allows the app to install other apps. Highly dangerous if the app is untrusted.",
        "PACKAGE_USAGE_STATS" to "Allows the app to see which other apps you use and how often you use them.",
        "POST_NOTIFICATIONS" to "Allows the app to send you notifications.",
        "SCHEDULE_EXACT_ALARM" to "Allows the app to wake up the phone at a precise time to perform tasks.",
        "IGNORE_BATTERY_OPTIMIZATIONS" to "Allows the app to stay running in the background at all times, which may drain your battery.",
        "INTERNET" to "Allows the app to send and receive data over the internet.",
        "VIBRATE" to "Allows the app to control the phone's vibration motor.",
        "WAKE_LOCK" to "Allows the app to prevent the screen from turning off or the phone from sleeping."
    )

    /**
     * Returns either the mapped sentence or the generic fallback and never returns null, so
     * callers can show the result directly.
     */
    fun getDescription(permission: String): String {
        // Splitting on a dot always yields at least one element, so last() cannot throw. An empty
        // string gives one empty segment, and a trailing dot such as "a." gives an empty last
        // segment; both miss the map. For example, android.permission.READ_SMS becomes READ_SMS.
        val shortName = permission.split(".").last()
        // The elvis operator supplies the generic text when the key is absent, for example for
        // android.permission.ACCESS_NETWORK_STATE, which has no entry.
        return descriptionMap[shortName] ?: "This is a standard system permission required for the app to function properly."
    }
}
