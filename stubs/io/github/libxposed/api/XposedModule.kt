// Stand-in for libxposed's XposedModule (io.github.libxposed:api is not served here): the base of
// a module's entry class, an XposedInterface that hands each call on to the framework that loaded
// it.
package io.github.libxposed.api

import android.content.SharedPreferences

import java.lang.reflect.Executable

abstract class XposedModule : XposedInterface, XposedModuleInterface {
    private lateinit var framework: XposedInterface

    /** The seam through which the framework joins itself to the module it created. */
    fun attachFramework(framework: XposedInterface) {
        this.framework = framework
    }

    override val frameworkName: String get() = framework.frameworkName
    override val frameworkVersion: String get() = framework.frameworkVersion
    override val apiVersion: Int get() = framework.apiVersion

    override fun hook(origin: Executable) = framework.hook(origin)

    override fun getRemotePreferences(group: String): SharedPreferences =
        framework.getRemotePreferences(group)

    override fun log(priority: Int, tag: String, msg: String) = framework.log(priority, tag, msg)

    override fun log(priority: Int, tag: String, msg: String, throwable: Throwable) =
        framework.log(priority, tag, msg, throwable)
}
