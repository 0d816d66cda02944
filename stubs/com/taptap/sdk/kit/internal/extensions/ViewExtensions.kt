/*
 * Stand-in for the SDK core's extensions. showToast shows a real Toast on the main thread, so it
 * may be called from any thread.
 */
package com.taptap.sdk.kit.internal.extensions

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast

fun showToast(message: String?) {
    Handler(Looper.getMainLooper()).post {
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context
        Toast.makeText(app, message, Toast.LENGTH_SHORT).show()
    }
}

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}
