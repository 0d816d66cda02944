/*
 * The relation server's answers and requests, decoded and encoded with TapJson.
 */
package com.taptap.sdk.relation.internal.model

import kotlinx.serialization.Serializable

/**
 * Like every serializable class here, each field has a default, so a key missing from an answer
 * decodes to that default. When alias is empty, getName falls back to name.
 */
@Serializable
data class User(val id: String = "", val name: String = "", val alias: String = "", val avatar: String = "")

/** type 1 is in a game, 2 is online. */
@Serializable
data class StatusLabel(val type: Int = 0, val text: String = "")

@Serializable
data class ActivityStatus(val label: StatusLabel = StatusLabel())

/**
 * latestMessage is null until a message is known. The callbacks replace it, or isMute, by copying
 * the entry in MessengerDataStore rather than changing it in place.
 */
@Serializable
data class FriendsListItem(
    val user: User = User(),
    val activityStatus: ActivityStatus = ActivityStatus(),
    val latestMessage: MessageItem? = null,
    val isMute: Boolean = false
)

@Serializable
data class Sender(val senderId: String = "")

@Serializable
data class MessageContents(val text: String = "")

@Serializable
data class MessageSendParams(val type: Int = 0, val receiverUserId: String = "", val contents: String = "")

/**
 * sendId ties an outcome to its request: on failure, SendMessageCallback reports a MessageItem
 * that carries only the sendId it was given.
 */
@Serializable
data class MessageItem(
    val sendId: String = "",
    val direction: String = "",
    val sendTime: Long = 0,
    val isMine: Boolean = false,
    val sender: Sender = Sender(),
    val contents: MessageContents = MessageContents(),
    val sendParams: MessageSendParams = MessageSendParams()
)

@Serializable
data class MessageSharingReq(val title: String = "", val image: String = "", val link: String = "")

/**
 * onSendSharingMessageSuccess emits this whole list to appendMessageList.
 */
@Serializable
data class SendSharingMessageResult(val list: List<MessageItem> = emptyList())

/** prevPage is empty when no older page is left. */
@Serializable
data class ChatMessageList(val list: List<MessageItem> = emptyList(), val prevPage: String = "")

@Serializable
data class QuickMessage(val text: String = "")

@Serializable
data class QuickMessageList(val list: List<QuickMessage> = emptyList())

@Serializable
data class FriendsApplyListItem(val user: User = User())

/** nextPage is empty on the last page. */
@Serializable
data class FriendsApplyList(val list: List<FriendsApplyListItem> = emptyList(), val nextPage: String = "")

/**
 * isFollowing is the state after the request. On failure the callbacks emit the opposite of what
 * was asked: false after a failed follow, true after a failed unfollow.
 */
@Serializable
data class FriendsFollowItem(val userId: String = "", val isFollowing: Boolean = false)

@Serializable
data class UserProfile(val id: String = "", val name: String = "")

class Emoji

class RealtimeChatMessage

class RealtimeMuteMessage
