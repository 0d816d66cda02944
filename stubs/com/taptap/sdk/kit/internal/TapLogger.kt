/*
 * Stand-in for the SDK core's logger: writes to Logcat.
 */
package com.taptap.sdk.kit.internal

import android.util.Log

object TapLogger {

    fun loge(tag: String, msg: String? = null, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
    }
}
