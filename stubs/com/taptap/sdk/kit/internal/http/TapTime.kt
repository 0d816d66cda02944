/*
 * Stand-in for the SDK core's clock: the device's time.
 */
package com.taptap.sdk.kit.internal.http

object TapTime {

    val currentTimeInMillis: Long
        get() = System.currentTimeMillis()
}
