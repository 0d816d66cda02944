package com.taptap.sdk.relation.internal.extensions

import android.os.Handler
import android.os.Looper
import com.taptap.sdk.relation.internal.model.FriendsListItem

/** The name shown when no search is on. */
fun FriendsListItem.getName(): String = user.alias.ifEmpty { user.name }

fun runOnMain(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}
