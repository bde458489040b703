// Stand-in for the Xposed framework, the host program that on a phone loads the module into each
// process of its scope, redirects hooked methods to the module's hookers and hands the module app a
// service. Here a hooked method is called through invoke(), as an app or a system service would.
package xposed.standin

import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import io.github.libxposed.api.XposedInterface
import io.github.libxposed.api.XposedModule
import io.github.libxposed.api.XposedModuleInterface
import io.github.libxposed.service.XposedService
import io.github.libxposed.service.XposedServiceHelper

import java.lang.reflect.Executable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** [moduleApp] is the running module app, whose preferences the hooks read; null when it isn't. */
class XposedFramework(private val moduleApp: Context?) : XposedInterface {
    private val hookers = ConcurrentHashMap<Executable, CopyOnWriteArrayList<XposedInterface.Hooker>>()
    private val moduleLoader = XposedFramework::class.java.classLoader!!

    override val frameworkName = "Stand-in framework"
    override val frameworkVersion = "1.0"
    override val apiVersion = 100

    override fun hook(origin: Executable) = XposedInterface.HookBuilder { hooker ->
        hookers.getOrPut(origin) { CopyOnWriteArrayList() }.add(hooker)
    }

    // On a phone the app writes these through the framework's service; here both share one store.
    override fun getRemotePreferences(group: String): SharedPreferences =
        (moduleApp ?: throw UnsupportedOperationException("Module app is not running"))
            .getSharedPreferences(group, Context.MODE_PRIVATE)

    override fun log(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
    }

    override fun log(priority: Int, tag: String, msg: String, throwable: Throwable) {
        Log.println(priority, tag, msg + '\n' + Log.getStackTraceString(throwable))
    }

    fun loadSystemServer(classLoader: ClassLoader = moduleLoader) {
        val module = loadModule("system", "system_server") ?: return
        module.onSystemServerStarting(XposedModuleInterface.SystemServerStartingParam(classLoader))
    }

    fun loadPackage(packageName: String, classLoader: ClassLoader = moduleLoader) {
        val module = loadModule(packageName, packageName) ?: return
        module.onPackageReady(XposedModuleInterface.PackageReadyParam(packageName, classLoader))
    }

    /** Calls [method] as a process would, through the hookers installed on it. */
    fun invoke(method: Method, thisObject: Any?, vararg args: Any?): Any? =
        CallChain(hookers[method].orEmpty(), 0, method, thisObject, arrayOf(*args)).proceed()

    fun bindService(): XposedService = XposedService().also { XposedServiceHelper.serviceBound(it) }

    fun reportServiceDied(service: XposedService) = XposedServiceHelper.serviceDied(service)

    private fun loadModule(scopeName: String, processName: String): XposedModule? {
        if (scopeName !in readList("scope.list")) return null
        val entry = readList("java_init.list").first()
        val module = Class.forName(entry, true, moduleLoader)
            .getDeclaredConstructor().newInstance() as XposedModule
        module.attachFramework(this)
        module.onModuleLoaded(XposedModuleInterface.ModuleLoadedParam(processName))
        return module
    }

    private fun readList(name: String): List<String> =
        moduleLoader.getResource("META-INF/xposed/$name")!!.readText()
            .lines().map { it.trim() }.filter { it.isNotEmpty() }

    private class CallChain(
        private val hookers: List<XposedInterface.Hooker>,
        private val index: Int,
        override val executable: Method,
        override val thisObject: Any?,
        private val argArray: Array<Any?>,
    ) : XposedInterface.Chain {
        override val args: List<Any?> get() = argArray.asList()

        override fun proceed(): Any? {
            if (index < hookers.size) {
                return hookers[index].intercept(CallChain(hookers, index + 1, executable, thisObject, argArray))
            }
            executable.isAccessible = true
            return try {
                executable.invoke(thisObject, *argArray)
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        }
    }
}
