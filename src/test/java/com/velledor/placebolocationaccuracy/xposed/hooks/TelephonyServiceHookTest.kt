package com.velledor.placebolocationaccuracy.xposed.hooks

import android.telephony.CellInfo
import android.telephony.ICellInfoCallback

import com.android.phone.PhoneInterfaceManager
import com.velledor.placebolocationaccuracy.GMS
import com.velledor.placebolocationaccuracy.OTHER_APP
import com.velledor.placebolocationaccuracy.call
import com.velledor.placebolocationaccuracy.config.ModuleConfig
import com.velledor.placebolocationaccuracy.framework
import com.velledor.placebolocationaccuracy.setSwitch

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.CellIdentityLteBuilder
import org.robolectric.shadows.CellInfoLteBuilder

@RunWith(RobolectricTestRunner::class)
class TelephonyServiceHookTest {
    private val framework = framework().apply { loadPackage("com.android.phone") }
    /**
     * Kept as one object so the answers can be compared to it by equality.
     */
    private val cellLocation = CellIdentityLteBuilder.newBuilder().build()
    private val phone = PhoneInterfaceManager(listOf(CellInfoLteBuilder.newBuilder().build()), cellLocation)

    private class Updates : ICellInfoCallback.Stub() {
        var received = 0

        override fun onCellInfo(cells: List<CellInfo>) {
            received++
        }

        override fun onError(errorCode: Int, exceptionName: String?, message: String?) {}
    }

    /** The cell count, the cell location and the updates that [caller] gets. */
    private fun answers(caller: String): List<Any?> {
        val updates = Updates()
        framework.call(phone, "requestCellInfoUpdate", 1, updates, caller, null)
        val cells = framework.call(phone, "getAllCellInfo", caller, null) as List<*>
        return listOf(cells.size, framework.call(phone, "getCellLocation", caller, null), updates.received)
    }

    @Test
    fun `GMS callers get no cells, no cell location and no update`() {
        // A GMS caller gets no cells, a null cell location and no update delivered.
        assertEquals(listOf(0, null, 0), answers(GMS))
        assertEquals(listOf(1, cellLocation, 1), answers(OTHER_APP))

        setSwitch(ModuleConfig.KEY_BLOCK_GMS_CELL, false)
        // With the cell switch off, GMS gets the same answers as any other app.
        assertEquals(listOf(1, cellLocation, 1), answers(GMS))
    }
}
