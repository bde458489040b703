/*
 * Uses OTHER_APP as the named calling package, so only the Binder calling uid can mark a caller as
 * GMS. A result of no cells means the caller was taken for GMS; one cell means it was let through.
 */
package com.velledor.placebolocationaccuracy.xposed

import com.android.phone.PhoneInterfaceManager
import com.velledor.placebolocationaccuracy.GMS
import com.velledor.placebolocationaccuracy.OTHER_APP
import com.velledor.placebolocationaccuracy.app
import com.velledor.placebolocationaccuracy.call
import com.velledor.placebolocationaccuracy.framework

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.ShadowBinder

/** The GMS caller check, through the phone service's hook, for callers that name no GMS package. */
@RunWith(RobolectricTestRunner::class)
class TargetMatcherTest {
    private val framework = framework().apply { loadPackage("com.android.phone") }
    /**
     * One LTE cell and no cell location, so an allowed caller sees a size of 1 and a blocked one a
     * size of 0.
     */
    private val phone = PhoneInterfaceManager(listOf(CellInfoLteBuilder.newBuilder().build()), null)

    private fun cellsForUid(uid: Int): Int {
        // The uid that Binder.getCallingUid reports inside the hooked call.
        ShadowBinder.setCallingUid(uid)
        return (framework.call(phone, "getAllCellInfo", OTHER_APP, null) as List<*>).size
    }

    @Test
    fun `the Binder calling uid decides through the package manager, above the system uid`() {
        val packageManager = shadowOf(app().packageManager)
        packageManager.setPackagesForUid(10_301, OTHER_APP, GMS)
        packageManager.setPackagesForUid(10_302, OTHER_APP)
        // Uid 1000 is the system uid: although GMS is among its packages, its call must pass,
        // while uid 10_301, which shares a GMS package, is blocked and uid 10_302, without one,
        // passes.
        packageManager.setPackagesForUid(1000, GMS)
        assertEquals(0, cellsForUid(10_301))
        assertEquals(1, cellsForUid(10_302))
        assertEquals(1, cellsForUid(1000))
    }
}
