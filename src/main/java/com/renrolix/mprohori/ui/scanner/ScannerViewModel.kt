/*
 * Runs a paced walk over the installed apps and exposes its state to the UI as read-only
 * StateFlows. startScan fetches the app list from the repository once. It then steps through the
 * apps with a short random delay, publishing the current app and a progress fraction. Only at the
 * end does it publish the full list, save a timestamp to SharedPreferences and set isFinished.
 * consumeScanResult clears that flag so a one-shot reaction to it can be reset, and selectApp
 * holds the app chosen for a details view.
 */
package com.renrolix.mprohori.ui.scanner

import android.content.Context
import android.content.SharedPreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renrolix.mprohori.data.model.AppInfo
import com.renrolix.mprohori.data.repository.DeviceRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ScannerViewModel(
    private val repository: DeviceRepository,
    context: Context
) : ViewModel() {

    // Clean reference to the application context
    private val appContext = context.applicationContext

    /**
     * saveScanTime and loadLastScanTime share both of these names. Renaming either one makes any
     * previously saved time unreadable.
     */
    private val PREFS_NAME = "mprohori_prefs"
    private val KEY_LAST_SCAN = "last_scan_time"

    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()

    private val _progress = MutableStateFlow(0f)
    val progress: StateFlow<Float> = _progress.asStateFlow()

    private val _currentApp = MutableStateFlow<AppInfo?>(null)
    val currentApp: StateFlow<AppInfo?> = _currentApp.asStateFlow()

    private val _isFinished = MutableStateFlow(false)
    val isFinished: StateFlow<Boolean> = _isFinished.asStateFlow()

    private val _scannedApps = MutableStateFlow<List<AppInfo>>(emptyList())
    val scannedApps: StateFlow<List<AppInfo>> = _scannedApps.asStateFlow()

    private val _selectedApp = MutableStateFlow<AppInfo?>(null)
    val selectedApp: StateFlow<AppInfo?> = _selectedApp.asStateFlow()

    /**
     * Properties initialise in declaration order. appContext and both keys must therefore stay
     * above this line, because loadLastScanTime reads them during construction.
     */
    private val _lastScanTime = MutableStateFlow(loadLastScanTime())
    val lastScanTime: StateFlow<String> = _lastScanTime.asStateFlow()

    fun startScan() {
        // Returns early when isScanning is already true.
        if (_isScanning.value) return
        viewModelScope.launch {
            _isScanning.value = true
            _isFinished.value = false
            _progress.value = 0f
            // Clearing the list here means observers see no results during the walk. The full list
            // arrives in one update once the walk ends.
            _scannedApps.value = emptyList()

            val apps = repository.getInstalledApps()
            // coerceAtLeast(1) prevents division by zero. With zero apps the loop never runs and
            // progress stays at 0. With 40 apps, the 10th step gives 10/40 = 0.25 and the last
            // step reaches exactly 1.0.
            val totalApps = apps.size.coerceAtLeast(1)

            apps.forEachIndexed { index, app ->
                _currentApp.value = app
                _progress.value = (index + 1).toFloat() / totalApps
                // Each app waits 50 to 100 ms inclusive, so 40 apps take roughly 2 to 4 seconds.
                delay((50..100).random().toLong())
            }

            _scannedApps.value = apps
            _currentApp.value = null
            // Saving before the flags flip means lastScanTime is already current when isFinished
            // turns true.
            saveScanTime()

            _isScanning.value = false
            _isFinished.value = true
        }
    }

    private fun saveScanTime() {
        val sdf = SimpleDateFormat("dd MMM, hh:mm a", Locale.getDefault())
        // The time zone is fixed to Asia/Kolkata whatever the device's zone, while month names and
        // AM/PM follow the device locale. The year is not stored.
        sdf.timeZone = TimeZone.getTimeZone("Asia/Kolkata")
        val timeStamp = sdf.format(Date())

        val prefs: SharedPreferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // apply() writes in the background, so the flow is set directly instead of being read
        // back.
        prefs.edit().putString(KEY_LAST_SCAN, timeStamp).apply()

        _lastScanTime.value = timeStamp
    }

    private fun loadLastScanTime(): String {
        val prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key yields "Never Scanned", through either the default value or the elvis
        // fallback.
        return prefs.getString(KEY_LAST_SCAN, "Never Scanned") ?: "Never Scanned"
    }

    /**
     * Only isFinished is reset. scannedApps and progress keep their values.
     */
    fun consumeScanResult() { _isFinished.value = false }
    fun selectApp(app: AppInfo) { _selectedApp.value = app }
}
