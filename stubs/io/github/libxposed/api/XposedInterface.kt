// Stand-in for libxposed's XposedInterface (io.github.libxposed:api is not served here): the
// members that this module calls, and no others.
package io.github.libxposed.api

import android.content.SharedPreferences

import java.lang.reflect.Executable

interface XposedInterface {
    val frameworkName: String
    val frameworkVersion: String
    val apiVersion: Int

    /** Returns a builder whose [HookBuilder.intercept] installs a hooker on [origin]. */
    fun hook(origin: Executable): HookBuilder

    fun getRemotePreferences(group: String): SharedPreferences

    fun log(priority: Int, tag: String, msg: String)

    fun log(priority: Int, tag: String, msg: String, throwable: Throwable)

    fun interface HookBuilder {
        fun intercept(hooker: Hooker)
    }

    /** Runs in place of the hooked method; its result is the call's result. */
    fun interface Hooker {
        fun intercept(chain: Chain): Any?
    }

    interface Chain {
        /** The call's own argument objects. */
        val args: List<Any?>
        val thisObject: Any?
        val executable: Executable

        /** Passes the call on to the next hooker, and from the last one to the original. */
        fun proceed(): Any?
    }
}
