/*
 * Entry point that the Xposed framework loads into each hooked process. onModuleLoaded sets up the
 * logger before the config reader, because the reader's failure path logs through it. The location
 * and Wi-Fi hooks go into system_server. The Bluetooth and phone processes get their service
 * hooks, and packages that ModuleConfig counts as Google Play services get client hooks.
 */
package com.velledor.placebolocationaccuracy.xposed

import com.velledor.placebolocationaccuracy.config.ModuleConfig
import com.velledor.placebolocationaccuracy.xposed.hooks.BluetoothServiceHook
import com.velledor.placebolocationaccuracy.xposed.hooks.GmsClientHook
import com.velledor.placebolocationaccuracy.xposed.hooks.SystemLocationHook
import com.velledor.placebolocationaccuracy.xposed.hooks.SystemWifiHook
import com.velledor.placebolocationaccuracy.xposed.hooks.TelephonyServiceHook

import io.github.libxposed.api.XposedModule
import io.github.libxposed.api.XposedModuleInterface

class ModuleEntry : XposedModule() {
    override fun onModuleLoaded(param: XposedModuleInterface.ModuleLoadedParam) {
        HookLogger.init(this)
        ConfigReader.init(this)
        HookLogger.info(
            "Module loaded in ${param.processName} (framework=$frameworkName $frameworkVersion, libxposed API $apiVersion)"
        )
    }

    override fun onSystemServerStarting(param: XposedModuleInterface.SystemServerStartingParam) {
        HookLogger.info("Loading hooks into system_server")
        SystemLocationHook.install(this, param.classLoader)
        SystemWifiHook.install(this, param.classLoader)
    }

    override fun onPackageReady(param: XposedModuleInterface.PackageReadyParam) {
        // Exact package names are checked before the Google Play services test, and any other
        // package is left unhooked.
        when (param.packageName) {
            "com.android.bluetooth" -> BluetoothServiceHook.install(this, param.classLoader)
            "com.android.phone" -> TelephonyServiceHook.install(this, param.classLoader)
            else -> {
                if (ModuleConfig.isTargetGmsPackage(param.packageName)) {
                    GmsClientHook.install(this, param.classLoader, param.packageName)
                }
            }
        }
    }
}
