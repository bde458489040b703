package com.velledor.placebolocationaccuracy

import io.github.libxposed.service.XposedService

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaceboAppTest {
    @Test
    fun `the app from the manifest holds the bound service and hands it to its listeners`() {
        assertTrue(app() is PlaceboApp)
        val framework = framework()
        val first = framework.bindService()
        assertSame(first, PlaceboApp.currentService)

        val seen = mutableListOf<XposedService?>()
        val listener: (XposedService?) -> Unit = { seen += it }
        PlaceboApp.addServiceListener(listener)
        // A listener added after a bind is handed the current service at once, so seen already
        // holds first before any further bind.
        assertEquals(listOf(first), seen)

        val second = framework.bindService()
        // distinct() lets a listener be told of the same service more than once; only the order,
        // first then second, is checked.
        assertEquals(listOf(first, second), seen.distinct())

        // A late death notice for the older binding leaves the newer one in place.
        framework.reportServiceDied(first)
        assertSame(second, PlaceboApp.currentService)
        assertFalse(null in seen)

        framework.reportServiceDied(second)
        assertNull(PlaceboApp.currentService)
        assertNull(seen.last())

        PlaceboApp.removeServiceListener(listener)
        val third = framework.bindService()
        assertSame(third, PlaceboApp.currentService)
        // Once removed, the listener hears of no later bind.
        assertFalse(third in seen)
    }
}
