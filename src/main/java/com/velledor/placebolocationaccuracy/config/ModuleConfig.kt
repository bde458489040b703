/*
 * Holds the shared preference file name, its keys and defaults, and the package and provider names
 * that the hooks compare against. Every blocking switch defaults to on, and verbose logging
 * defaults to off.
 */
package com.velledor.placebolocationaccuracy.config

object ModuleConfig {
    const val PREFS_NAME = "placebo_location_prefs"
    const val MODULE_PACKAGE = "com.velledor.placebolocationaccuracy"
    const val LOG_TAG = "PlaceboLA"
    const val KEY_BLOCK_GMS_WIFI = "block_gms_wifi"
    const val KEY_BLOCK_GMS_CELL = "block_gms_cell"
    const val KEY_BLOCK_GMS_BLE = "block_gms_ble"
    const val KEY_BLOCK_LOCATION_BYPASS = "block_location_bypass"
    const val KEY_BLOCK_NETWORK_LOCATION = "block_network_location"
    const val KEY_VERBOSE_LOGGING = "verbose_logging"

    const val PROVIDER_NETWORK = "network"
    const val PROVIDER_GPS = "gps"

    const val DEFAULT_BLOCK_GMS_WIFI = true
    const val DEFAULT_BLOCK_GMS_CELL = true
    const val DEFAULT_BLOCK_GMS_BLE = true
    const val DEFAULT_BLOCK_LOCATION_BYPASS = true
    const val DEFAULT_BLOCK_NETWORK_LOCATION = true

    const val DEFAULT_VERBOSE_LOGGING = false

    val TARGET_GMS_PACKAGES = setOf(
        "com.google.android.gms",
        "com.google.android.gsf",
        "com.google.android.gms.location.history"
    )

    fun isTargetGmsPackage(packageName: String?): Boolean {
        if (packageName.isNullOrBlank()) return false
        // Null or blank names give false. The three listed names match exactly, and any name under
        // the com.google.android.gms. prefix also matches, for example
        // com.google.android.gms.persistent.
        return packageName in TARGET_GMS_PACKAGES || packageName.startsWith("com.google.android.gms.")
    }

    fun isBlockedProvider(provider: String?): Boolean {
        // The comparison ignores case, so "NETWORK" matches, and a null provider gives false.
        return provider.equals(PROVIDER_NETWORK, ignoreCase = true)
    }

    fun isPureGpsProvider(provider: String?): Boolean {
        return provider.equals(PROVIDER_GPS, ignoreCase = true)
    }
}
