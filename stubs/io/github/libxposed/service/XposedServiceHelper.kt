// Stand-in for libxposed's XposedServiceHelper (io.github.libxposed:service is not served here):
// hands the framework's service to the listeners that the module app registers.
package io.github.libxposed.service

import java.util.concurrent.CopyOnWriteArraySet

object XposedServiceHelper {
    interface OnServiceListener {
        fun onServiceBind(service: XposedService)

        fun onServiceDied(service: XposedService)
    }

    private val listeners = CopyOnWriteArraySet<OnServiceListener>()

    fun registerListener(listener: OnServiceListener) {
        listeners.add(listener)
    }

    /** Called by the framework when it binds [service] to the app. */
    fun serviceBound(service: XposedService) = listeners.forEach { it.onServiceBind(service) }

    /** Called by the framework when [service] dies. */
    fun serviceDied(service: XposedService) = listeners.forEach { it.onServiceDied(service) }
}
