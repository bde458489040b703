// Stand-in for libxposed's XposedModuleInterface (io.github.libxposed:api is not served here):
// the callbacks that the framework makes into a module, and the params that this module reads.
package io.github.libxposed.api

interface XposedModuleInterface {
    fun onModuleLoaded(param: ModuleLoadedParam) {}

    fun onSystemServerStarting(param: SystemServerStartingParam) {}

    fun onPackageReady(param: PackageReadyParam) {}

    class ModuleLoadedParam(val processName: String)

    class SystemServerStartingParam(val classLoader: ClassLoader)

    class PackageReadyParam(val packageName: String, val classLoader: ClassLoader)
}
