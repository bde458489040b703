// The start command: Robolectric brings up the module app from the manifest, as a phone would, and
// this does the Xposed framework's part: it binds the framework's service to the app and loads the
// module into system_server, com.android.phone, com.android.bluetooth and com.google.android.gms.
package xposed.standin

import com.velledor.placebolocationaccuracy.PlaceboApp

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val app = RuntimeEnvironment.getApplication()
        val framework = XposedFramework(app)
        val service = framework.bindService()
        println("${app.javaClass.simpleName} holds the framework's service: ${PlaceboApp.currentService === service}")
        framework.loadSystemServer()
        for (packageName in listOf("com.android.phone", "com.android.bluetooth", "com.google.android.gms")) {
            framework.loadPackage(packageName)
        }
    }
}
