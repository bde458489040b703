/*
 * Reads the module's switches from the Xposed remote preferences inside hooked processes. init
 * must run first. Until it does, or if the preferences cannot be obtained, every getter returns
 * its ModuleConfig default. Each getter reads the preferences object on every call rather than
 * keeping the boolean.
 */
package com.velledor.placebolocationaccuracy.xposed

import android.content.SharedPreferences

import com.velledor.placebolocationaccuracy.config.ModuleConfig

import io.github.libxposed.api.XposedInterface

object ConfigReader {
    @Volatile
    private var remotePrefs: SharedPreferences? = null

    fun init(module: XposedInterface) {
        // A failure is logged and leaves remotePrefs null, so the defaults apply instead of the
        // exception stopping the module from loading.
        remotePrefs = runCatching {
            module.getRemotePreferences(ModuleConfig.PREFS_NAME)
        }.onFailure { throwable ->
            HookLogger.warn("RemotePreferences unavailable, using safe defaults", throwable)
        }.getOrNull()
    }

    private fun readBool(key: String, defaultValue: Boolean): Boolean {
        val prefs = remotePrefs ?: return defaultValue
        // A read that throws also gives the default, for example when the key holds a value of
        // another type.
        return runCatching { prefs.getBoolean(key, defaultValue) }.getOrDefault(defaultValue)
    }

    fun blockNetworkLocation(): Boolean = readBool(
        ModuleConfig.KEY_BLOCK_NETWORK_LOCATION,
        ModuleConfig.DEFAULT_BLOCK_NETWORK_LOCATION
    )

    fun blockGmsWifi(): Boolean = readBool(
        ModuleConfig.KEY_BLOCK_GMS_WIFI,
        ModuleConfig.DEFAULT_BLOCK_GMS_WIFI
    )

    fun blockGmsCell(): Boolean = readBool(
        ModuleConfig.KEY_BLOCK_GMS_CELL,
        ModuleConfig.DEFAULT_BLOCK_GMS_CELL
    )

    fun blockGmsBle(): Boolean = readBool(
        ModuleConfig.KEY_BLOCK_GMS_BLE,
        ModuleConfig.DEFAULT_BLOCK_GMS_BLE
    )

    fun blockLocationBypass(): Boolean = readBool(
        ModuleConfig.KEY_BLOCK_LOCATION_BYPASS,
        ModuleConfig.DEFAULT_BLOCK_LOCATION_BYPASS
    )

    fun verboseLogging(): Boolean = readBool(
        ModuleConfig.KEY_VERBOSE_LOGGING,
        ModuleConfig.DEFAULT_VERBOSE_LOGGING
    )
}
