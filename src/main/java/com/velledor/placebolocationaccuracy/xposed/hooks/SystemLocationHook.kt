/*
 * Filters location traffic inside system_server so that providers the config marks as blocked
 * neither deliver nor serve fixes, and so that GMS callers cannot ask to ignore location settings.
 * install picks hook sets by API level: LocationProviderManager on API 31+, LocationManagerService
 * on every level, and the service's legacy report methods only below API 31. Every hook reads
 * ConfigReader on each call, so its behavior follows whatever the config returns at that moment. A
 * blocked call returns a default value or null without running the original; otherwise the call
 * proceeds, possibly after the bypass flag on its request arguments has been cleared.
 */
package com.velledor.placebolocationaccuracy.xposed.hooks

import android.location.Location
import android.os.Build

import com.velledor.placebolocationaccuracy.config.ModuleConfig
import com.velledor.placebolocationaccuracy.xposed.ConfigReader
import com.velledor.placebolocationaccuracy.xposed.HookLogger
import com.velledor.placebolocationaccuracy.xposed.HookUtil
import com.velledor.placebolocationaccuracy.xposed.TargetMatcher

import io.github.libxposed.api.XposedInterface

/**
 * Location hooks for `com.android.server.location.LocationManagerService` and
 * `LocationProviderManager` (Android 12+). These run inside `system_server`.
 *
 * All decisions read from [ConfigReader].
 */
internal object SystemLocationHook {

    /**
     * On API 31+ both hook sets are installed, because the LocationManagerService hooks are added
     * at every level; below 31 only the service hooks apply.
     */
    fun install(module: XposedInterface, classLoader: ClassLoader) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            hookLocationProviderManager(module, classLoader)
        }
        hookLocationManagerService(module, classLoader)
    }

    private fun hookLocationProviderManager(module: XposedInterface, classLoader: ClassLoader) {
        val clazz = HookUtil.findClassOrNull(
            "com.android.server.location.provider.LocationProviderManager",
            classLoader,
        ) ?: run {
            HookLogger.warn("LocationProviderManager not found on API ${Build.VERSION.SDK_INT}")
            return
        }

        // When a blocked provider (network / fused) reports a location, drop the report.
        HookUtil.hookAllMethods(module, clazz, "onReportLocation") { chain ->
            if (ConfigReader.blockNetworkLocation()) {
                // The provider name comes from the manager object itself (its mName field, else
                // getName()), not from the report arguments.
                val name = getProviderManagerName(chain.thisObject)
                if (ModuleConfig.isBlockedProvider(name)) {
                    HookLogger.debug("system_server: dropped onReportLocation for provider=$name")
                    // Returning null without calling proceed() means the original never runs, so
                    // the report is discarded.
                    return@hookAllMethods null
                }
            }
            chain.proceed()
        }

        // For a blocked provider, return the method's default value instead of
        // serving or registering the request.
        for (method in listOf("getLastLocation", "getCurrentLocation", "registerLocationRequest")) {
            HookUtil.hookAllMethods(module, clazz, method) { chain ->
                val providerName = getProviderManagerName(chain.thisObject)
                // Unlike onReportLocation, the provider name is read even when blocking is off,
                // because the bypass check below runs whether or not the provider is blocked.
                val blocked = (ConfigReader.blockNetworkLocation() && ModuleConfig.isBlockedProvider(providerName))
                if (blocked) {
                    HookLogger.debug("system_server: blocked LPM.$method for provider=$providerName")
                    // The caller gets whatever HookUtil.defaultReturnFor gives for this method,
                    // and no request is served or registered.
                    return@hookAllMethods HookUtil.defaultReturnFor(chain.executable)
                }
                // Strip location-settings bypass flags from GMS requests.
                if (ConfigReader.blockLocationBypass()) {
                    if (TargetMatcher.isCallingPackageGms(chain.args)) {
                        // Arguments are changed in place before proceed(), so the original method
                        // sees the cleared flag.
                        stripBypassFromArgs(chain.args)
                    }
                }
                chain.proceed()
            }
        }

        HookLogger.info("Hooked LocationProviderManager (API ${Build.VERSION.SDK_INT})")
    }

    private fun hookLocationManagerService(module: XposedInterface, classLoader: ClassLoader) {
        // The first class name that resolves wins, so the newer package path is preferred over the
        // older one.
        val clazz = listOf(
            "com.android.server.location.LocationManagerService",
            "com.android.server.LocationManagerService",
        ).firstNotNullOfOrNull { HookUtil.findClassOrNull(it, classLoader) } ?: run {
            HookLogger.warn("LocationManagerService not found on API ${Build.VERSION.SDK_INT}")
            return
        }

        for (method in listOf(
            "getLastLocation",
            "getCurrentLocation",
            "registerLocationListener",
            "registerLocationPendingIntent",
            "requestLocationUpdates",
        )) {
            HookUtil.hookAllMethods(module, clazz, method) { chain ->
                val providerName = extractProviderArg(chain.args)
                val blocked = ConfigReader.blockNetworkLocation()
                    && ModuleConfig.isBlockedProvider(providerName)
                if (blocked) {
                    HookLogger.debug("LMS.$method blocked for provider=$providerName")
                    return@hookAllMethods HookUtil.defaultReturnFor(chain.executable)
                }
                if (ConfigReader.blockLocationBypass()
                    && TargetMatcher.isCallingPackageGms(chain.args)
                ) {
                    stripBypassFromArgs(chain.args)
                }
                chain.proceed()
            }
        }

        // Legacy (pre-API 31) location report paths.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            for (method in listOf(
                "handleLocationChanged",
                "handleLocationChangedLocked",
                "reportLocation",
            )) {
                HookUtil.hookAllMethods(module, clazz, method) { chain ->
                    if (ConfigReader.blockNetworkLocation()) {
                        // Only the first Location argument is checked; a report with no Location
                        // argument always proceeds.
                        val location = chain.args.firstOrNull { it is Location } as? Location
                        if (location != null && ModuleConfig.isBlockedProvider(location.provider)) {
                            HookLogger.debug("LMS.$method dropped legacy network location")
                            return@hookAllMethods null
                        }
                    }
                    chain.proceed()
                }
            }
        }

        HookLogger.info("Hooked ${clazz.name} (API ${Build.VERSION.SDK_INT})")
    }

    /**
     * Returns null when the object is null or when neither mName nor getName() yields a String.
     */
    private fun getProviderManagerName(managerObj: Any?): String? {
        if (managerObj == null) return null
        return (HookUtil.getObjectFieldOrNull(managerObj, "mName") as? String)
            ?: (HookUtil.callZeroArgMethodOrNull(managerObj, "getName") as? String)
    }

    /**
     * Scans the arguments in order and returns the first match: a String that is a blocked or
     * pure-GPS provider name, or a LocationRequest with a non-null getProvider(). Other Strings,
     * such as a package name, are skipped. For example, with arguments [listener, "fused"],
     * "fused" is returned if isBlockedProvider("fused") is true.
     */
    private fun extractProviderArg(args: List<Any?>): String? {
        for (arg in args) {
            when (arg) {
                is String -> if (ModuleConfig.isBlockedProvider(arg) || ModuleConfig.isPureGpsProvider(arg)) {
                    return arg
                }
                else -> if (arg != null && arg.javaClass.name == "android.location.LocationRequest") {
                    val provider = HookUtil.callZeroArgMethodOrNull(arg, "getProvider") as? String
                    if (provider != null) return provider
                }
            }
        }
        return null
    }

    /** Clears `mLocationSettingsIgnored` on LocationRequest / LastLocationRequest arguments if set. */
    private fun stripBypassFromArgs(args: List<Any?>) {
        for (arg in args) {
            val clazz = arg?.javaClass ?: continue
            if (clazz.name != "android.location.LocationRequest" &&
                clazz.name != "android.location.LastLocationRequest"
            ) {
                continue
            }
            // runCatching swallows reflection errors, so a missing or inaccessible field leaves
            // the argument unchanged and the call still proceeds.
            runCatching {
                val field = HookUtil.findFieldInHierarchy(clazz, "mLocationSettingsIgnored")
                // The field is written only when it is currently true.
                if (field != null && field.getBoolean(arg)) {
                    field.setBoolean(arg, false)
                    HookLogger.debug("Stripped mLocationSettingsIgnored from ${clazz.name}")
                }
            }
        }
    }
}
