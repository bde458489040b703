/*
 * Hooks BLE scan entry points in the Bluetooth service process, trying each candidate class and
 * skipping those the class loader lacks. Each startScan and startScanForIntent method found
 * returns a default value when GMS BLE blocking is on and the caller is identified as GMS.
 * Otherwise the call runs normally.
 */
package com.velledor.placebolocationaccuracy.xposed.hooks

import com.velledor.placebolocationaccuracy.xposed.ConfigReader
import com.velledor.placebolocationaccuracy.xposed.HookLogger
import com.velledor.placebolocationaccuracy.xposed.HookUtil
import com.velledor.placebolocationaccuracy.xposed.TargetMatcher
import io.github.libxposed.api.XposedInterface

/**
 * 拦截 com.android.bluetooth 中由 GMS 发起的 BLE 扫描。
 * 按候选类名逐个尝试 Hook。
 */
internal object BluetoothServiceHook {
    private val candidateClasses = listOf(
        "com.android.bluetooth.gatt.GattService",
        "com.android.bluetooth.le_scan.ScanController",
        "com.android.bluetooth.le_scan.TransitionalScanHelper",
    )

    fun install(module: XposedInterface, classLoader: ClassLoader) {
        var installed = 0
        for (className in candidateClasses) {
            val clazz = HookUtil.findClassOrNull(className, classLoader) ?: continue
            for (name in listOf("startScan", "startScanForIntent")) {
                val hooked = HookUtil.hookAllMethods(module, clazz, name) { chain ->
                    if (ConfigReader.blockGmsBle() && TargetMatcher.isCallingPackageGms(chain.args)) {
                        HookLogger.debug("${clazz.simpleName}.$name blocked for GMS")
                        HookUtil.defaultReturnFor(chain.executable)
                    } else {
                        chain.proceed()
                    }
                }
                // Counts class and method-name pairs with at least one hook, not individual
                // overloads.
                if (hooked > 0) installed += 1
            }
        }
        HookLogger.info("BluetoothServiceHook installed ($installed method group(s) hooked)")
    }
}
