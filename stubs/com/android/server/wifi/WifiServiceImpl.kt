// Stand-in for the phone's Wi-Fi service (WifiServiceImpl ships in the Wi-Fi module, which can't be
// had here): the members that the hooks name, answering from the scan results it holds.
package com.android.server.wifi

import android.net.wifi.ScanResult

class WifiServiceImpl(private val scanResults: List<ScanResult>) {
    var scansStarted = 0
        private set

    fun getScanResults(callingPackage: String, callingFeatureId: String?): List<ScanResult> = scanResults

    fun startScan(packageName: String, featureId: String?): Boolean {
        scansStarted++
        return true
    }
}
