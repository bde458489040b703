// Test helpers: the framework's stand-in with the module app running, and calls made through it as
// a process on the phone would make them.
package com.velledor.placebolocationaccuracy

import android.content.Context

import com.velledor.placebolocationaccuracy.config.ModuleConfig

import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

import sun.misc.Unsafe

import xposed.standin.XposedFramework

import java.lang.invoke.MethodType

const val GMS = "com.google.android.gms"
const val OTHER_APP = "com.example.maps"

fun app(): Context = RuntimeEnvironment.getApplication()

fun framework() = XposedFramework(app())

/** Sets a switch in the module app's preferences, which the framework serves to the hooks. */
fun setSwitch(key: String, on: Boolean) {
    app().getSharedPreferences(ModuleConfig.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, on).commit()
}

fun moduleLogs(): List<String> = ShadowLog.getLogsForTag(ModuleConfig.LOG_TAG).map { it.msg }

/** Calls [name] on [target] through the framework, picking the overload that takes [args]. */
fun XposedFramework.call(target: Any, name: String, vararg args: Any?): Any? {
    val method = generateSequence<Class<*>>(target.javaClass) { it.superclass }
        .flatMap { it.declaredMethods.asSequence() }
        .first { method ->
            method.name == name && method.parameterCount == args.size &&
                method.parameterTypes.zip(args).all { (type, arg) ->
                    arg == null || MethodType.methodType(type).wrap().returnType().isInstance(arg)
                }
        }
    return invoke(method, target, *args)
}

/** Stands in for the original of each [name] method of [clazz]: keeps the arguments that reach it. */
fun XposedFramework.recordOriginal(clazz: Class<*>, name: String): List<List<Any?>> {
    val reached = mutableListOf<List<Any?>>()
    clazz.declaredMethods.filter { it.name == name }.forEach { method ->
        hook(method).intercept { chain -> reached += chain.args.toList(); null }
    }
    return reached
}

/** A system service object, left unconstructed where its constructor needs all of system_server. */
fun <T> allocate(clazz: Class<T>): T {
    val field = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }
    return clazz.cast((field.get(null) as Unsafe).allocateInstance(clazz))
}
