package com.dalbevia

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * This is true only for debuggable builds, which then poll in "development" mode.
 */
internal fun Context.isDebugBuild(): Boolean =
    (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
