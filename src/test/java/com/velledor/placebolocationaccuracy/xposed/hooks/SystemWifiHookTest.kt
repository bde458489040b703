package com.velledor.placebolocationaccuracy.xposed.hooks

import android.content.Context
import android.net.wifi.ScanResult

import com.android.server.SystemService
import com.android.server.SystemServiceManager
import com.android.server.wifi.WifiServiceImpl
import com.velledor.placebolocationaccuracy.GMS
import com.velledor.placebolocationaccuracy.OTHER_APP
import com.velledor.placebolocationaccuracy.app
import com.velledor.placebolocationaccuracy.call
import com.velledor.placebolocationaccuracy.config.ModuleConfig
import com.velledor.placebolocationaccuracy.framework
import com.velledor.placebolocationaccuracy.moduleLogs
import com.velledor.placebolocationaccuracy.setSwitch
import com.velledor.placebolocationaccuracy.xposed.HookUtil

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class SystemWifiHookTest {
    private val framework = framework()
    private val wifi = WifiServiceImpl(listOf(ScanResult()))

    /** system_server's class loader on a phone where the Wi-Fi module is loaded apart. */
    private val withoutWifiModule = object : ClassLoader(javaClass.classLoader) {
        // Refuses each class under com.android.server.wifi and hands every other name on to the
        // parent loader.
        override fun loadClass(name: String, resolve: Boolean): Class<*> =
            if (name.startsWith("com.android.server.wifi.")) throw ClassNotFoundException(name)
            else super.loadClass(name, resolve)
    }

    /**
     * Started through SystemServiceManager to stand for the Wi-Fi service coming up after the
     * load.
     */
    class WifiService(context: Context) : SystemService(context) {
        override fun onStart() {}
    }

    /**
     * A second service started afterwards; starting it must not hook WifiServiceImpl again.
     */
    class WifiScanningService(context: Context) : SystemService(context) {
        override fun onStart() {}
    }

    /**
     * Without this reset, the flag set by an earlier test would make a later load skip hooking.
     */
    @Before
    fun freshSystemServer() {
        (HookUtil.findFieldInHierarchy(SystemWifiHook::class.java, "wifiServiceHooked")!!
            .get(null) as AtomicBoolean).set(false)
    }

    private fun scanResultsFor(caller: String) = (framework.call(wifi, "getScanResults", caller, null) as List<*>).size

    @Test
    fun `GMS callers get no scan results and start no scan`() {
        framework.loadSystemServer()
        assertEquals(0, scanResultsFor(GMS))
        assertEquals(false, framework.call(wifi, "startScan", GMS, null))
        assertEquals(0, wifi.scansStarted)
        assertEquals(1, scanResultsFor(OTHER_APP))
        assertEquals(true, framework.call(wifi, "startScan", OTHER_APP, null))

        setSwitch(ModuleConfig.KEY_BLOCK_GMS_WIFI, false)
        assertEquals(1, scanResultsFor(GMS))
        assertEquals(true, framework.call(wifi, "startScan", GMS, null))
    }

    @Test
    fun `a Wi-Fi service started later gets WifiServiceImpl hooked once`() {
        framework.loadSystemServer(withoutWifiModule)
        // With the Wi-Fi package hidden at load, nothing is hooked yet, so GMS still gets the one
        // result.
        assertEquals(1, scanResultsFor(GMS))

        val services = SystemServiceManager(app())
        framework.call(services, "startService", WifiService::class.java)
        // Starting the Wi-Fi service hooked WifiServiceImpl, so GMS now gets no results.
        assertEquals(0, scanResultsFor(GMS))
        val hookedLines = moduleLogs().count { it.startsWith("Hooked WifiServiceImpl") }

        framework.call(services, "startService", WifiScanningService::class.java)
        // The count of hook log lines is unchanged, so the second start hooked nothing again.
        assertEquals(hookedLines, moduleLogs().count { it.startsWith("Hooked WifiServiceImpl") })
    }
}
