// Stand-in for libxposed's XposedService (io.github.libxposed:service is not served here): the
// handle on the framework's service that the module app holds. The app calls none of its members.
package io.github.libxposed.service

class XposedService
