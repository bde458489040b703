// Stand-in for the Bluetooth app's BLE scan controller (ScanController ships in
// com.android.bluetooth, which can't be had here): the members that the hooks name, keeping the
// scans it has started.
package com.android.bluetooth.le_scan

import android.app.PendingIntent
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.AttributionSource

class ScanController {
    /** The scanner ids and intents of the scans started. */
    val scans = mutableListOf<Any>()

    fun startScan(
        scannerId: Int,
        settings: ScanSettings?,
        filters: List<ScanFilter>?,
        attributionSource: AttributionSource,
    ) {
        scans += scannerId
    }

    fun startScanForIntent(
        intent: PendingIntent,
        settings: ScanSettings?,
        filters: List<ScanFilter>?,
        attributionSource: AttributionSource,
    ) {
        scans += intent
    }
}
