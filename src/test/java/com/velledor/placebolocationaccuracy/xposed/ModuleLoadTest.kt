/*
 * Loads the module's entry into the GMS process and checks its load log line and how ConfigReader
 * reads each switch: from the remote preferences the framework serves, or from defaults when none
 * can be had. It also checks that debug lines appear only with verbose logging on. The switches
 * map and the defaults list are paired by position, so their orders must match.
 */
package com.velledor.placebolocationaccuracy.xposed

import android.net.wifi.WifiManager

import com.velledor.placebolocationaccuracy.GMS
import com.velledor.placebolocationaccuracy.app
import com.velledor.placebolocationaccuracy.call
import com.velledor.placebolocationaccuracy.config.ModuleConfig
import com.velledor.placebolocationaccuracy.framework
import com.velledor.placebolocationaccuracy.moduleLogs
import com.velledor.placebolocationaccuracy.setSwitch

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import xposed.standin.XposedFramework

@RunWith(RobolectricTestRunner::class)
class ModuleLoadTest {
    /**
     * Pairs each preference key with the ConfigReader getter that reads it; mapOf keeps insertion
     * order, which readSwitches and storeOppositeOfDefaults rely on to line up with defaults.
     */
    private val switches = mapOf(
        ModuleConfig.KEY_BLOCK_NETWORK_LOCATION to ConfigReader::blockNetworkLocation,
        ModuleConfig.KEY_BLOCK_GMS_WIFI to ConfigReader::blockGmsWifi,
        ModuleConfig.KEY_BLOCK_GMS_CELL to ConfigReader::blockGmsCell,
        ModuleConfig.KEY_BLOCK_GMS_BLE to ConfigReader::blockGmsBle,
        ModuleConfig.KEY_BLOCK_LOCATION_BYPASS to ConfigReader::blockLocationBypass,
        ModuleConfig.KEY_VERBOSE_LOGGING to ConfigReader::verboseLogging,
    )
    /**
     * Expected value of each switch, in the map's order: the five block switches on and verbose
     * logging off.
     */
    private val defaults = listOf(true, true, true, true, true, false)

    private fun readSwitches() = switches.values.map { it() }

    /**
     * Stores the negation of each default, so a reader that ignored the stored values would still
     * show the defaults and fail the assertion.
     */
    private fun storeOppositeOfDefaults() =
        switches.keys.zip(defaults).forEach { (key, default) -> setSwitch(key, !default) }

    @Test
    fun `the entry loads and reads each switch from the remote preferences`() {
        framework().loadPackage(GMS)
        assertTrue(moduleLogs().any {
            it.startsWith("Module loaded in $GMS (framework=Stand-in framework 1.0, libxposed API 100)")
        })
        assertEquals(defaults, readSwitches())

        storeOppositeOfDefaults()
        assertEquals(defaults.map { !it }, readSwitches())
    }

    @Test
    fun `switches keep their defaults when remote preferences can't be had`() {
        storeOppositeOfDefaults()
        // A framework built with no context can serve no remote preferences, so the values stored
        // just before must be ignored.
        XposedFramework(null).loadPackage(GMS)
        assertEquals(defaults, readSwitches())
        assertTrue(moduleLogs().contains("RemotePreferences unavailable, using safe defaults"))
    }

    @Test
    fun `debug lines are logged only with verbose logging on`() {
        val framework = framework()
        framework.loadPackage(GMS)
        val wifi = app().getSystemService(WifiManager::class.java)!!
        val line = "GMS WifiManager.startScan -> false"
        framework.call(wifi, "startScan")
        // With verbose logging off by default, the blocked scan logs no debug line.
        assertEquals(0, moduleLogs().count { it == line })

        // The switch is turned on after the load with no reload, and the very next call must log
        // the line once.
        setSwitch(ModuleConfig.KEY_VERBOSE_LOGGING, true)
        framework.call(wifi, "startScan")
        assertEquals(1, moduleLogs().count { it == line })
    }
}
