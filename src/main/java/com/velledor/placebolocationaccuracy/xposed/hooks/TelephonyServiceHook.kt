/*
 * Hides cell data from GMS inside the phone process by hooking three PhoneInterfaceManager
 * methods: getAllCellInfo returns an empty list, getCellLocation returns null, and
 * requestCellInfoUpdate is skipped. Each hook checks ConfigReader.blockGmsCell() on every call and
 * detects GMS from the call arguments via TargetMatcher. Other callers, and all callers when the
 * setting is off, reach the original method unchanged.
 */
package com.velledor.placebolocationaccuracy.xposed.hooks

import com.velledor.placebolocationaccuracy.xposed.ConfigReader
import com.velledor.placebolocationaccuracy.xposed.HookLogger
import com.velledor.placebolocationaccuracy.xposed.HookUtil
import com.velledor.placebolocationaccuracy.xposed.TargetMatcher

import io.github.libxposed.api.XposedInterface

import java.util.Collections

/**
 * Hooks `com.android.phone.PhoneInterfaceManager`.
 *
 * Returns empty cell info to GMS callers and drops their cell info update
 * requests.
 */
internal object TelephonyServiceHook {

    fun install(module: XposedInterface, classLoader: ClassLoader) {
        // If the class is absent, a warning is logged and no hooks are installed.
        val clazz = HookUtil.findClassOrNull(
            "com.android.phone.PhoneInterfaceManager",
            classLoader,
        ) ?: run {
            HookLogger.warn("PhoneInterfaceManager not found in com.android.phone")
            return
        }

        HookUtil.hookAllMethods(module, clazz, "getAllCellInfo") { chain ->
            if (ConfigReader.blockGmsCell() && TargetMatcher.isCallingPackageGms(chain.args)) {
                HookLogger.debug("PhoneInterfaceManager.getAllCellInfo -> emptyList for GMS")
                return@hookAllMethods Collections.emptyList<Any?>()
            }
            chain.proceed()
        }

        HookUtil.hookAllMethods(module, clazz, "getCellLocation") { chain ->
            if (ConfigReader.blockGmsCell() && TargetMatcher.isCallingPackageGms(chain.args)) {
                HookLogger.debug("PhoneInterfaceManager.getCellLocation -> null for GMS")
                return@hookAllMethods null
            }
            chain.proceed()
        }

        HookUtil.hookAllMethods(module, clazz, "requestCellInfoUpdate") { chain ->
            if (ConfigReader.blockGmsCell() && TargetMatcher.isCallingPackageGms(chain.args)) {
                HookLogger.debug("PhoneInterfaceManager.requestCellInfoUpdate blocked for GMS")
                // Returning null skips the original, so no update is requested and any callback in
                // the arguments is not invoked by it.
                return@hookAllMethods null
            }
            chain.proceed()
        }

        HookLogger.info("Hooked PhoneInterfaceManager in com.android.phone")
    }
}
