/*
 * Tracks the app's binding to the Xposed framework service and passes each change to registered
 * callbacks. onCreate registers one listener: a bind stores the service in currentService and
 * hands it to every callback, and the death of that same service clears it and hands them null.
 */
package com.velledor.placebolocationaccuracy

import android.app.Application

import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper

import java.util.concurrent.CopyOnWriteArraySet

class PlaceboApp : Application() {
    override fun onCreate() {
        super.onCreate()
        XposedServiceHelper.registerListener(object : XposedServiceHelper.OnServiceListener {
            override fun onServiceBind(service: XposedService) {
                currentService = service
                listeners.forEach { it(service) }
            }

            override fun onServiceDied(service: XposedService) {
                // Only the service currently held is cleared, so a death report for an older
                // binding that was already replaced leaves the newer one in place.
                if (currentService == service) {
                    currentService = null
                    listeners.forEach { it(null) }
                }
            }
        })
    }

    companion object {
        @Volatile
        var currentService: XposedService? = null
            private set

        /**
         * The copy-on-write set lets callbacks be added or removed while another thread is
         * notifying them.
         */
        private val listeners = CopyOnWriteArraySet<(XposedService?) -> Unit>()

        fun addServiceListener(listener: (XposedService?) -> Unit) {
            listeners.add(listener)
            // The new listener is called at once with the current value, which may be null, so it
            // need not wait for the next bind.
            listener(currentService)
        }

        fun removeServiceListener(listener: (XposedService?) -> Unit) {
            listeners.remove(listener)
        }
    }
}
