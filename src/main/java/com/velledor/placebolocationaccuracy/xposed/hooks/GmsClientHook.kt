/*
 * Hooks location-related Android APIs inside a GMS process, so calls are intercepted on the caller
 * side with no caller check. Wi-Fi, cell, BLE and LocationManager hooks are installed in that
 * order. Each hook reads its ConfigReader switch on every call: a blocked call returns an empty
 * list, false, null or a default value, and an unblocked one proceeds. For asynchronous requests
 * the hooks also post an empty result to the caller's executor, so callbacks still run.
 */
package com.velledor.placebolocationaccuracy.xposed.hooks

import android.bluetooth.le.BluetoothLeScanner
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.net.wifi.rtt.WifiRttManager
import android.os.Build
import android.telephony.TelephonyManager
import com.velledor.placebolocationaccuracy.config.ModuleConfig
import com.velledor.placebolocationaccuracy.xposed.ConfigReader
import com.velledor.placebolocationaccuracy.xposed.HookLogger
import com.velledor.placebolocationaccuracy.xposed.HookUtil
import io.github.libxposed.api.XposedInterface
import java.util.Collections
import java.util.concurrent.Executor
import java.util.function.Consumer

/**
 * 在 GMS 进程内 hook 系统定位相关 API（WiFi、基站、BLE、LocationManager），
 * 直接在调用方侧拦截。
 */
internal object GmsClientHook {
    fun install(module: XposedInterface, classLoader: ClassLoader, packageName: String) {
        hookWifi(module, classLoader)
        hookTelephony(module)
        hookBluetoothLe(module)
        hookLocationManager(module)
        HookLogger.info("GmsClientHook installed for $packageName (API ${Build.VERSION.SDK_INT})")
    }

    private fun hookWifi(module: XposedInterface, classLoader: ClassLoader) {
        // An empty list stands for no visible access points instead of a missing result.
        HookUtil.hookAllMethods(module, WifiManager::class.java, "getScanResults") { chain ->
            if (ConfigReader.blockGmsWifi()) {
                HookLogger.debug("GMS WifiManager.getScanResults -> emptyList")
                Collections.emptyList<Any>()
            } else {
                chain.proceed()
            }
        }
        // Returning false reports that no scan was started.
        HookUtil.hookAllMethods(module, WifiManager::class.java, "startScan") { chain ->
            if (ConfigReader.blockGmsWifi()) {
                HookLogger.debug("GMS WifiManager.startScan -> false")
                false
            } else {
                chain.proceed()
            }
        }

        // WifiScanner is looked up by name through the given class loader. If it is not found, its
        // four method groups are left unhooked.
        HookUtil.findClassOrNull("android.net.wifi.WifiScanner", classLoader)?.let { wifiScannerClass ->
            for (name in listOf("startScan", "startBackgroundScan", "startSingleScan")) {
                // HookUtil.defaultReturnFor supplies the value returned in place of the call,
                // based on the hooked method.
                HookUtil.hookAllMethods(module, wifiScannerClass, name) { chain ->
                    if (ConfigReader.blockGmsWifi()) {
                        HookLogger.debug("GMS WifiScanner.$name blocked")
                        HookUtil.defaultReturnFor(chain.executable)
                    } else {
                        chain.proceed()
                    }
                }
            }
            HookUtil.hookAllMethods(module, wifiScannerClass, "getSingleScanResults") { chain ->
                if (ConfigReader.blockGmsWifi()) {
                    HookLogger.debug("GMS WifiScanner.getSingleScanResults -> emptyList")
                    Collections.emptyList<Any>()
                } else {
                    chain.proceed()
                }
            }
        }

        // Returning null skips the ranging request entirely, so the caller's ranging callback is
        // never invoked.
        HookUtil.hookAllMethods(module, WifiRttManager::class.java, "startRanging") { chain ->
            if (ConfigReader.blockGmsWifi()) {
                HookLogger.debug("GMS WifiRttManager.startRanging blocked")
                null
            } else {
                chain.proceed()
            }
        }
    }

    private fun hookTelephony(module: XposedInterface) {
        // All three cell queries share the blockGmsCell switch, and the list-returning ones get an
        // empty list.
        HookUtil.hookAllMethods(module, TelephonyManager::class.java, "getAllCellInfo") { chain ->
            if (ConfigReader.blockGmsCell()) {
                HookLogger.debug("GMS TelephonyManager.getAllCellInfo -> emptyList")
                Collections.emptyList<Any>()
            } else {
                chain.proceed()
            }
        }
        HookUtil.hookAllMethods(module, TelephonyManager::class.java, "getCellLocation") { chain ->
            if (ConfigReader.blockGmsCell()) {
                HookLogger.debug("GMS TelephonyManager.getCellLocation -> null")
                null
            } else {
                chain.proceed()
            }
        }
        HookUtil.hookAllMethods(module, TelephonyManager::class.java, "getNeighboringCellInfo") { chain ->
            if (ConfigReader.blockGmsCell()) {
                HookLogger.debug("GMS TelephonyManager.getNeighboringCellInfo -> emptyList")
                Collections.emptyList<Any>()
            } else {
                chain.proceed()
            }
        }

        // requestCellInfoUpdate exists from API 29, so older releases skip this hook.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            HookUtil.hookAllMethods(module, TelephonyManager::class.java, "requestCellInfoUpdate") { chain ->
                if (ConfigReader.blockGmsCell()) {
                    // The executor and callback are found by type among the arguments, not by
                    // position, so they match whichever overload is called.
                    val executor = chain.args.firstOrNull { it is Executor } as? Executor
                    val callback = chain.args.firstOrNull { arg ->
                        arg is TelephonyManager.CellInfoCallback
                    }
                    if (executor != null && callback != null) {
                        runCatching {
                            // onCellInfo is found by name on the callback's runtime class and
                            // called with an empty list on the caller's executor, so the callback
                            // still fires with no cells. If the executor, callback or method is
                            // missing, or a call throws, nothing is delivered and the real request
                            // is still skipped.
                            val onCellInfo = callback.javaClass.methods.firstOrNull {
                                it.name == "onCellInfo" && it.parameterCount == 1
                            }
                            if (onCellInfo != null) {
                                executor.execute {
                                    runCatching { onCellInfo.invoke(callback, Collections.emptyList<Any>()) }
                                }
                            }
                        }
                    }
                    HookLogger.debug("GMS TelephonyManager.requestCellInfoUpdate -> empty callback")
                    null
                } else {
                    chain.proceed()
                }
            }
        }
    }

    private fun hookBluetoothLe(module: XposedInterface) {
        // Every startScan overload returns HookUtil.defaultReturnFor and never reaches the
        // scanner, so no scan starts and no scan callbacks are invoked.
        HookUtil.hookAllMethods(module, BluetoothLeScanner::class.java, "startScan") { chain ->
            if (ConfigReader.blockGmsBle()) {
                HookLogger.debug("GMS BluetoothLeScanner.startScan blocked")
                HookUtil.defaultReturnFor(chain.executable)
            } else {
                chain.proceed()
            }
        }
    }

    private fun hookLocationManager(module: XposedInterface) {
        HookUtil.hookAllMethods(module, LocationManager::class.java, "getLastKnownLocation") { chain ->
            if (ConfigReader.blockNetworkLocation()) {
                // The provider is the first String argument, and overloads with none pass null to
                // ModuleConfig.isBlockedProvider. Only blocked providers get null, and with
                // blocking off every call proceeds.
                val provider = chain.args.firstOrNull { it is String } as? String
                if (ModuleConfig.isBlockedProvider(provider)) {
                    HookLogger.debug("GMS LocationManager.getLastKnownLocation($provider) -> null")
                    null
                } else {
                    chain.proceed()
                }
            } else {
                chain.proceed()
            }
        }

        // A blocked request never registers, so its listener, callback or intent receives no
        // updates. Both method names share one handler.
        for (name in listOf("requestLocationUpdates", "requestSingleUpdate")) {
            HookUtil.hookAllMethods(module, LocationManager::class.java, name) { chain ->
                if (ConfigReader.blockNetworkLocation()) {
                    val provider = chain.args.firstOrNull { it is String } as? String
                    if (ModuleConfig.isBlockedProvider(provider)) {
                        HookLogger.debug("GMS LocationManager.$name($provider) blocked")
                        null
                    } else {
                        chain.proceed()
                    }
                } else {
                    chain.proceed()
                }
            }
        }

        // getCurrentLocation exists from API 30, so earlier releases skip this hook.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            HookUtil.hookAllMethods(module, LocationManager::class.java, "getCurrentLocation") { chain ->
                if (ConfigReader.blockNetworkLocation()) {
                    val provider = chain.args.firstOrNull { it is String } as? String
                    if (ModuleConfig.isBlockedProvider(provider)) {
                        val executor = chain.args.firstOrNull { it is Executor } as? Executor
                        // The Consumer is cast to accept Any? so null can be passed, and the
                        // generic type is not checked at runtime.
                        @Suppress("UNCHECKED_CAST")
                        val consumer = chain.args.firstOrNull { it is Consumer<*> } as? Consumer<Any?>
                        // Delivering null through the caller's executor reports no location while
                        // still completing the request. If either the executor or the consumer is
                        // missing, nothing is delivered.
                        if (executor != null && consumer != null) {
                            runCatching {
                                executor.execute { consumer.accept(null) }
                            }
                        }
                        HookLogger.debug("GMS LocationManager.getCurrentLocation($provider) -> null")
                        null
                    } else {
                        chain.proceed()
                    }
                } else {
                    chain.proceed()
                }
            }
        }
    }
}
