package com.velledor.placebolocationaccuracy.xposed.hooks

import android.app.PendingIntent
import android.content.AttributionSource
import android.content.Intent

import com.android.bluetooth.le_scan.ScanController
import com.velledor.placebolocationaccuracy.GMS
import com.velledor.placebolocationaccuracy.OTHER_APP
import com.velledor.placebolocationaccuracy.app
import com.velledor.placebolocationaccuracy.call
import com.velledor.placebolocationaccuracy.config.ModuleConfig
import com.velledor.placebolocationaccuracy.framework
import com.velledor.placebolocationaccuracy.setSwitch

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BluetoothServiceHookTest {
    private val framework = framework().apply { loadPackage("com.android.bluetooth") }
    private val controller = ScanController()
    private val intent = PendingIntent.getBroadcast(app(), 0, Intent("scan"), PendingIntent.FLAG_IMMUTABLE)

    /**
     * Every source has uid 10_401, so only the package name tells a GMS caller from another.
     */
    private fun source(packageName: String) = AttributionSource.Builder(10_401).setPackageName(packageName).build()

    @Test
    fun `a GMS caller's BLE scan never starts`() {
        framework.call(controller, "startScan", 1, null, null, source(GMS))
        framework.call(controller, "startScanForIntent", intent, null, null, source(GMS))
        // Neither GMS scan, by scanner id or by intent, reached the controller.
        assertEquals(emptyList<Any>(), controller.scans)

        framework.call(controller, "startScan", 2, null, null, source(OTHER_APP))
        framework.call(controller, "startScanForIntent", intent, null, null, source(OTHER_APP))
        // Other callers' scans pass in call order: scanner id 2, then the intent.
        assertEquals(listOf(2, intent), controller.scans)

        setSwitch(ModuleConfig.KEY_BLOCK_GMS_BLE, false)
        framework.call(controller, "startScan", 3, null, null, source(GMS))
        // With the BLE switch off, a GMS scan passes as well and appends 3.
        assertEquals(listOf(2, intent, 3), controller.scans)
    }
}
