/*
 * Loads the module into the GMS process and calls the client-side WifiManager, TelephonyManager,
 * BluetoothLeScanner and LocationManager through the framework, with Robolectric shadows supplying
 * the data. A blocked call therefore shows up as an empty, null or false answer, or as nothing
 * registered with the shadow. Each test first checks the blocked answer under the default
 * switches, then turns that area's switch off without reloading and checks that the shadow's real
 * answer comes through.
 */
package com.velledor.placebolocationaccuracy.xposed.hooks

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.telephony.CellInfo
import android.telephony.TelephonyManager

import com.velledor.placebolocationaccuracy.GMS
import com.velledor.placebolocationaccuracy.app
import com.velledor.placebolocationaccuracy.call
import com.velledor.placebolocationaccuracy.config.ModuleConfig
import com.velledor.placebolocationaccuracy.framework
import com.velledor.placebolocationaccuracy.setSwitch

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellInfoLteBuilder

import java.util.concurrent.Executor
import java.util.function.Consumer

@RunWith(RobolectricTestRunner::class)
class GmsClientHookTest {
    private val framework = framework().apply { loadPackage(GMS) }

    /** The caller's executor, run by hand so that the test sees what was posted to it. */
    private class Posted : Executor {
        /**
         * Tasks are kept in the order posted and run only when runAll is called on the test
         * thread.
         */
        val tasks = mutableListOf<Runnable>()

        override fun execute(task: Runnable) {
            tasks += task
        }

        fun runAll() = tasks.forEach { it.run() }
    }

    /**
     * Keeps the last cell list delivered, so null means no callback has run yet.
     */
    class CellsReceived : TelephonyManager.CellInfoCallback() {
        var cells: List<CellInfo>? = null

        override fun onCellInfo(cells: List<CellInfo>) {
            this.cells = cells
        }
    }

    @Test
    fun `Wi-Fi scan results and scans are blocked by their switch`() {
        val wifi = app().getSystemService(WifiManager::class.java)!!
        // One scan result, so an unblocked call returns a list of size 1.
        shadowOf(wifi).setScanResults(listOf(ScanResult()))
        assertEquals(emptyList<Any>(), framework.call(wifi, "getScanResults"))
        // A blocked scan request answers false.
        assertEquals(false, framework.call(wifi, "startScan"))

        setSwitch(ModuleConfig.KEY_BLOCK_GMS_WIFI, false)
        assertEquals(1, (framework.call(wifi, "getScanResults") as List<*>).size)
        assertEquals(true, framework.call(wifi, "startScan"))
    }

    @Test
    fun `cell info is blocked by its switch and an update request answered with no cells`() {
        val telephony = app().getSystemService(TelephonyManager::class.java)!!
        val cells = listOf<CellInfo>(CellInfoLteBuilder.newBuilder().build())
        shadowOf(telephony).setAllCellInfo(cells)
        shadowOf(telephony).setCallbackCellInfos(cells)
        // While the cell switch is on, getAllCellInfo answers empty even though the shadow holds a
        // cell.
        assertEquals(emptyList<Any>(), framework.call(telephony, "getAllCellInfo"))
        assertNull(framework.call(telephony, "getCellLocation"))
        val executor = Posted()
        val callback = CellsReceived()
        framework.call(telephony, "requestCellInfoUpdate", executor, callback)
        // The blocked update request answers through the caller's executor rather than inline:
        // nothing arrives until the posted task runs, and then the answer is an empty list.
        assertNull(callback.cells)
        executor.runAll()
        assertEquals(emptyList<CellInfo>(), callback.cells)

        setSwitch(ModuleConfig.KEY_BLOCK_GMS_CELL, false)
        assertEquals(cells, framework.call(telephony, "getAllCellInfo"))
        // A direct executor runs the callback inline, so the cells are there as soon as the call
        // returns.
        framework.call(telephony, "requestCellInfoUpdate", Executor { it.run() }, callback)
        assertEquals(cells, callback.cells)
    }

    @Test
    fun `BLE scans are blocked by their switch`() {
        val adapter = app().getSystemService(BluetoothManager::class.java)!!.adapter
        // getBluetoothLeScanner gives null while Bluetooth is off, so the adapter is enabled
        // first.
        adapter.enable()
        val scanner = adapter.bluetoothLeScanner
        val callback = object : ScanCallback() {}
        framework.call(scanner, "startScan", callback)
        // The blocked start registered no callback with the shadow scanner.
        assertTrue(shadowOf(scanner).scanCallbacks.isEmpty())

        setSwitch(ModuleConfig.KEY_BLOCK_GMS_BLE, false)
        framework.call(scanner, "startScan", callback)
        assertEquals(setOf(callback), shadowOf(scanner).scanCallbacks)
    }

    @Test
    fun `network location is blocked by its switch and gps passes`() {
        val locations = app().getSystemService(LocationManager::class.java)!!
        // Kept as one object so that assertSame shows the gps answer is passed through as is.
        val gps = Location("gps")
        shadowOf(locations).setLastKnownLocation("network", Location("network"))
        shadowOf(locations).setLastKnownLocation("gps", gps)
        val listener = LocationListener {}
        assertNull(framework.call(locations, "getLastKnownLocation", "network"))
        assertSame(gps, framework.call(locations, "getLastKnownLocation", "gps"))
        framework.call(locations, "requestLocationUpdates", "network", 0L, 0f, listener)
        // The blocked network request registered nothing with the shadow.
        assertTrue(shadowOf(locations).getLocationRequests("network").isEmpty())

        val executor = Posted()
        val delivered = mutableListOf<Location?>()
        // The blocked current-location request delivers its answer through the caller's executor,
        // and the answer is null.
        framework.call(locations, "getCurrentLocation", "network", null, executor, Consumer<Location?> { delivered += it })
        assertTrue(delivered.isEmpty())
        executor.runAll()
        assertEquals(listOf(null), delivered)

        setSwitch(ModuleConfig.KEY_BLOCK_NETWORK_LOCATION, false)
        assertEquals("network", (framework.call(locations, "getLastKnownLocation", "network") as Location).provider)
        framework.call(locations, "requestLocationUpdates", "network", 0L, 0f, listener)
        // Once the switch is off, exactly one network request is registered.
        assertEquals(1, shadowOf(locations).getLocationRequests("network").size)
    }
}
