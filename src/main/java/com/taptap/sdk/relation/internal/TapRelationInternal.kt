package com.taptap.sdk.relation.internal

import com.taptap.sdk.relation.internal.model.MessageItem
import java.util.concurrent.CopyOnWriteArrayList

object TapRelationInternal {

    /** Told of each sent message: whether it was sent, the message, and where it came from. */
    private val messageSendResultListeners = CopyOnWriteArrayList<(Boolean, MessageItem, Int) -> Unit>()

    fun addMessageSendResultListener(listener: (Boolean, MessageItem, Int) -> Unit) {
        messageSendResultListeners.add(listener)
    }

    fun notifyMessageSendResult(success: Boolean, item: MessageItem, code: Int) {
        messageSendResultListeners.forEach { it(success, item, code) }
    }
}
