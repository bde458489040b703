/*
 * Blocks Wi-Fi scan starts and scan results for GMS callers inside the system server.
 * WifiServiceImpl may not be reachable from the system class loader, so install tries that loader
 * first, then hooks SystemServiceManager's start methods and retries with the class loader of any
 * started service whose class name mentions WifiService or WifiScanningService. The shared
 * wifiServiceHooked flag lets only one attempt install the hooks, and it is reset if installing
 * throws so a later service start can try again.
 */
package com.velledor.placebolocationaccuracy.xposed.hooks

import android.os.Build

import com.velledor.placebolocationaccuracy.xposed.ConfigReader
import com.velledor.placebolocationaccuracy.xposed.HookLogger
import com.velledor.placebolocationaccuracy.xposed.HookUtil
import com.velledor.placebolocationaccuracy.xposed.TargetMatcher

import io.github.libxposed.api.XposedInterface

import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Hooks `com.android.server.wifi.WifiServiceImpl` when available at runtime.
 *
 * If the class is not visible to the system class loader yet, the hooks are
 * installed lazily once `SystemServiceManager` starts a wifi service.
 */
internal object SystemWifiHook {

    /**
     * Set by the first attempt that finds WifiServiceImpl; set back to false only when installing
     * its hooks fails.
     */
    private val wifiServiceHooked = AtomicBoolean(false)

    fun install(module: XposedInterface, systemClassLoader: ClassLoader) {
        // Try now with the system class loader.
        tryHookWifiClasses(module, systemClassLoader)

        // Otherwise, hook SystemServiceManager.startService and retry when a
        // wifi service is started.
        val manager = HookUtil.findClassOrNull(
            "com.android.server.SystemServiceManager",
            systemClassLoader,
        ) ?: run {
            HookLogger.warn("SystemServiceManager not found on API ${Build.VERSION.SDK_INT}")
            return
        }

        // Runs the original start first, then inspects the service object it returns; a null
        // result is left alone.
        val startService = XposedInterface.Hooker { chain ->
            val result = chain.proceed()
            // Once the hooks are in place, later service starts skip the class-name check.
            if (!wifiServiceHooked.get() && result != null) {
                val svcName = result.javaClass.name
                if (svcName.contains("WifiService", ignoreCase = true) ||
                    svcName.contains("WifiScanningService", ignoreCase = true)
                ) {
                    // A null class loader is skipped, so no retry happens for that service.
                    val loader = result.javaClass.classLoader
                    if (loader != null) {
                        tryHookWifiClasses(module, loader)
                    }
                }
            }
            result
        }

        // The same hooker is shared by both start methods, so either path can trigger the retry.
        HookUtil.hookAllMethods(module, manager, "startService", startService)
        HookUtil.hookAllMethods(module, manager, "startServiceFromJar", startService)
    }

    private fun tryHookWifiClasses(module: XposedInterface, classLoader: ClassLoader) {
        // A missing class returns quietly, which is expected on the first try with the system
        // loader.
        val wifiServiceImpl = HookUtil.findClassOrNull(
            "com.android.server.wifi.WifiServiceImpl",
            classLoader,
        ) ?: return

        // The flag is claimed only after the class is found, so a loader that lacks the class does
        // not use up the single install.
        if (!wifiServiceHooked.compareAndSet(false, true)) return

        runCatching {
            // getScanResults() -> empty list for GMS callers
            HookUtil.hookAllMethods(module, wifiServiceImpl, "getScanResults") { chain ->
                if (ConfigReader.blockGmsWifi() && TargetMatcher.isCallingPackageGms(chain.args)) {
                    HookLogger.debug("WifiServiceImpl.getScanResults -> emptyList for GMS")
                    // GMS sees an empty list in place of scan results.
                    return@hookAllMethods Collections.emptyList<Any?>()
                }
                chain.proceed()
            }
            // startScan(...) -> false for GMS callers
            HookUtil.hookAllMethods(module, wifiServiceImpl, "startScan") { chain ->
                if (
                    ConfigReader.blockGmsWifi() && TargetMatcher.isCallingPackageGms(chain.args)
                ) {
                    HookLogger.debug("WifiServiceImpl.startScan -> false for GMS")
                    // False is returned without calling the original, so no scan is started.
                    return@hookAllMethods false
                }
                chain.proceed()
            }
            HookLogger.info("Hooked WifiServiceImpl via ${classLoader.javaClass.simpleName}")
        }.onFailure {
            // Resetting the flag lets the next wifi service start try the install again.
            wifiServiceHooked.set(false)
            HookLogger.warn("Failed hooking WifiServiceImpl", it)
        }
    }
}
