/*
 * Loads the module into system_server and calls LocationProviderManager and LocationManagerService
 * methods through the framework. These objects are allocated without running a constructor, and
 * recordOriginal replaces each original method, so the test sees which calls reached it and with
 * which arguments. A null answer with nothing recorded means the hook answered the call itself.
 * The tests cover dropping the network provider's reports and requests, letting the gps provider
 * through, and clearing the settings bypass on GMS requests.
 */
package com.velledor.placebolocationaccuracy.xposed.hooks

import android.location.LastLocationRequest
import android.location.Location
import android.location.LocationRequest
import android.location.LocationResult
import android.location.util.identity.CallerIdentity

import com.android.server.location.LocationManagerService
import com.android.server.location.provider.LocationProviderManager
import com.velledor.placebolocationaccuracy.GMS
import com.velledor.placebolocationaccuracy.OTHER_APP
import com.velledor.placebolocationaccuracy.allocate
import com.velledor.placebolocationaccuracy.call
import com.velledor.placebolocationaccuracy.config.ModuleConfig
import com.velledor.placebolocationaccuracy.framework
import com.velledor.placebolocationaccuracy.recordOriginal
import com.velledor.placebolocationaccuracy.setSwitch
import com.velledor.placebolocationaccuracy.xposed.HookUtil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SystemLocationHookTest {
    private val framework = framework().apply { loadSystemServer() }
    private val lpm = LocationProviderManager::class.java
    /**
     * One GMS caller and one other caller, differing in uid, pid and package.
     */
    private val gmsCaller = CallerIdentity.forTest(10_201, 1, GMS, null)
    private val otherCaller = CallerIdentity.forTest(10_202, 2, OTHER_APP, null)

    /**
     * No constructor runs, so only mName gets a value and every other field stays at its zero
     * value.
     */
    private fun providerManager(name: String) = allocate(lpm).also {
        HookUtil.findFieldInHierarchy(lpm, "mName")!!.set(it, name)
    }

    /**
     * A request with its settings-ignored flag set and a 1000 ms interval.
     */
    private fun ignoringSettings() = LocationRequest.Builder(1000).setLocationSettingsIgnored(true).build()

    private fun ignoringSettingsLast() = LastLocationRequest.Builder().setLocationSettingsIgnored(true).build()

    @Test
    fun `the network provider's reports are dropped and the gps provider's pass`() {
        // Every overload named onReportLocation is recorded, so reached counts the reports that
        // got past the module's hook.
        val reached = framework.recordOriginal(lpm, "onReportLocation")
        framework.call(providerManager("network"), "onReportLocation", LocationResult.create(Location("network")))
        assertEquals(0, reached.size)
        framework.call(providerManager("gps"), "onReportLocation", LocationResult.create(Location("gps")))
        assertEquals(1, reached.size)

        setSwitch(ModuleConfig.KEY_BLOCK_NETWORK_LOCATION, false)
        framework.call(providerManager("network"), "onReportLocation", LocationResult.create(Location("network")))
        // With the switch off, the network report reaches the original too, bringing the count to
        // 2.
        assertEquals(2, reached.size)
    }

    @Test
    fun `the network provider serves and registers no request`() {
        // One recording list per method, paired with its name so that a failing assertion names
        // the method.
        val reached = listOf("getLastLocation", "getCurrentLocation", "registerLocationRequest")
            .map { it to framework.recordOriginal(lpm, it) }
        val network = providerManager("network")
        assertNull(framework.call(network, "getLastLocation", LastLocationRequest.Builder().build(), otherCaller, 0))
        assertNull(framework.call(network, "getCurrentLocation", ignoringSettings(), otherCaller, 0, null))
        assertNull(framework.call(network, "registerLocationRequest", ignoringSettings(), otherCaller, 0, null))
        // For the network provider all three calls answered null and none reached its original.
        reached.forEach { (name, calls) -> assertEquals(name, 0, calls.size) }

        val gps = providerManager("gps")
        framework.call(gps, "getLastLocation", LastLocationRequest.Builder().build(), otherCaller, 0)
        framework.call(gps, "getCurrentLocation", ignoringSettings(), otherCaller, 0, null)
        framework.call(gps, "registerLocationRequest", ignoringSettings(), otherCaller, 0, null)
        // Each gps call reached its original exactly once.
        reached.forEach { (name, calls) -> assertEquals(name, 1, calls.size) }
    }

    @Test
    fun `a GMS request reaches the provider without its settings bypass`() {
        val reached = framework.recordOriginal(lpm, "getLastLocation")
        val gps = providerManager("gps")
        // Two separate requests, both with the flag set, so the assertions can tell which one the
        // hook changed.
        val gmsRequest = ignoringSettingsLast()
        val otherRequest = ignoringSettingsLast()
        framework.call(gps, "getLastLocation", gmsRequest, gmsCaller, 0)
        framework.call(gps, "getLastLocation", otherRequest, otherCaller, 0)
        // Both requests reach the original as the same objects and in call order, so the GMS
        // request is passed on changed in place, not replaced.
        assertEquals(listOf(gmsRequest, otherRequest), reached.map { it[0] })
        // The flag is cleared on the GMS caller's request object, while the other caller's request
        // keeps it.
        assertFalse(gmsRequest.isLocationSettingsIgnored)
        assertTrue(otherRequest.isLocationSettingsIgnored)

        setSwitch(ModuleConfig.KEY_BLOCK_LOCATION_BYPASS, false)
        val kept = ignoringSettingsLast()
        framework.call(gps, "getLastLocation", kept, gmsCaller, 0)
        // With the bypass switch off, the GMS request keeps its flag.
        assertTrue(kept.isLocationSettingsIgnored)
    }

    @Test
    fun `location manager service calls naming the network provider are blocked`() {
        val lms = LocationManagerService::class.java
        val reached = framework.recordOriginal(lms, "getLastLocation")
        val service = allocate(lms)
        val request = LastLocationRequest.Builder().build()
        // A call naming the network provider answers null without reaching the original, while a
        // call naming gps does reach it.
        assertNull(framework.call(service, "getLastLocation", "network", request, OTHER_APP, null))
        assertEquals(0, reached.size)
        framework.call(service, "getLastLocation", "gps", request, OTHER_APP, null)
        assertEquals(1, reached.size)
    }
}
