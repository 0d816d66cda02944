/*
 * Keeps the friends list and notification flag in memory. Updates swap a friend's entry for an
 * edited copy, and an id that matches no entry changes nothing.
 */
package com.taptap.sdk.relation.internal.datastore

import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageItem

object MessengerDataStore {

    val friendsList = ArrayList<FriendsListItem>()

    var notificationEnabled = true

    fun updateFriendsListBySendMessage(receiverUserId: String, item: MessageItem) {
        updateFriend(receiverUserId) { it.copy(latestMessage = item) }
    }

    @Synchronized
    fun updateFriend(userId: String, update: (FriendsListItem) -> FriendsListItem) {
        friendsList.replaceAll { if (it.user.id == userId) update(it) else it }
    }
}
