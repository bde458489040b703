/*
 * Writes messages to logcat under the module tag. Once init has stored the Xposed interface, they
 * also go to the framework log. Errors from the framework log are swallowed, so logging does not
 * throw into a hook.
 */
package com.velledor.placebolocationaccuracy.xposed

import android.util.Log

import com.velledor.placebolocationaccuracy.config.ModuleConfig

import io.github.libxposed.api.XposedInterface

object HookLogger {
    @Volatile
    private var xposed: XposedInterface? = null

    fun init(module: XposedInterface) {
        xposed = module
    }

    fun info(message: String) {
        Log.i(ModuleConfig.LOG_TAG, message)
        runCatching { xposed?.log(Log.INFO, ModuleConfig.LOG_TAG, message) }
    }

    fun debug(message: String) {
        // Debug lines go to logcat only, and the verbose switch is read on each call.
        if (ConfigReader.verboseLogging()) {
            Log.d(ModuleConfig.LOG_TAG, message)
        }
    }

    fun warn(message: String, throwable: Throwable? = null) {
        if (throwable != null) {
            Log.w(ModuleConfig.LOG_TAG, message, throwable)
            runCatching { xposed?.log(Log.WARN, ModuleConfig.LOG_TAG, message, throwable) }
        } else {
            Log.w(ModuleConfig.LOG_TAG, message)
            runCatching { xposed?.log(Log.WARN, ModuleConfig.LOG_TAG, message) }
        }
    }
}
