/*
 * Holds the chat screen's state and turns user actions into RelationApi requests. Results come
 * back through shared flows and one LiveData that the UI collects. Each action method checks its
 * input, then passes a callback to RelationApi. The callback hands the result to a helper, or to a
 * callback class, that receives this view model or the caller's callback. Most emits run in
 * viewModelScope, so they stop once the view model is cleared. With default settings a
 * MutableSharedFlow keeps no replay, so a collector sees only values emitted after it subscribes.
 */
package com.taptap.sdk.relation.internal.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.kit.internal.TapLogger
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.http.TapTime
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.extensions.runOnMain
import com.taptap.sdk.relation.internal.model.ChatMessageList
import com.taptap.sdk.relation.internal.model.Emoji
import com.taptap.sdk.relation.internal.model.FriendsApplyList
import com.taptap.sdk.relation.internal.model.FriendsApplyListItem
import com.taptap.sdk.relation.internal.model.FriendsFollowItem
import com.taptap.sdk.relation.internal.model.FriendsListItem
import com.taptap.sdk.relation.internal.model.MessageContents
import com.taptap.sdk.relation.internal.model.MessageItem
import com.taptap.sdk.relation.internal.model.MessageSendParams
import com.taptap.sdk.relation.internal.model.MessageSharingReq
import com.taptap.sdk.relation.internal.model.QuickMessage
import com.taptap.sdk.relation.internal.model.QuickMessageList
import com.taptap.sdk.relation.internal.model.RealtimeChatMessage
import com.taptap.sdk.relation.internal.model.RealtimeMuteMessage
import com.taptap.sdk.relation.internal.model.SendSharingMessageResult
import com.taptap.sdk.relation.internal.model.Sender
import com.taptap.sdk.relation.internal.model.UserProfile
import java.util.UUID
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Keeps no request state of its own beyond these streams; every network call goes through
 * RelationApi.
 */
class MessengerViewModel : ViewModel() {

    val currentChattingFriend = MutableSharedFlow<FriendsListItem>()

    val applyListIntent = MutableSharedFlow<Boolean>()

    val friendsApplyList = MutableSharedFlow<FriendsApplyList>()

    val appendFriendsApplyList = MutableSharedFlow<List<FriendsApplyListItem>>()

    /**
     * This is the only LiveData among the streams. fetchQuickMessage moves both of its outcomes
     * onto the main thread through runOnMain rather than launching in viewModelScope.
     */
    val quickMessageList = MutableLiveData<List<QuickMessage>>()

    val selectEmoji = MutableSharedFlow<Emoji>()

    val followResult = MutableSharedFlow<FriendsFollowItem>()

    val unfollowResult = MutableSharedFlow<FriendsFollowItem>()

    val userProfile = MutableSharedFlow<UserProfile>()

    val chatMessageList = MutableSharedFlow<ChatMessageList>()

    /**
     * sendMessage emits each locally built outgoing message here before the server answers.
     */
    val appendMessage = MutableSharedFlow<MessageItem>()
    val appendMessageList = MutableSharedFlow<List<MessageItem>>()
    val appendHistoryMessageList = MutableSharedFlow<ChatMessageList>()

    val showUserProfileTips = MutableSharedFlow<Boolean>()

    val realtimeReceivedMessage = MutableSharedFlow<RealtimeChatMessage>()

    val realtimeMuteMessage = MutableSharedFlow<RealtimeMuteMessage>()

    /**
     * The apply/elvis guard returns on both null and empty contents: apply gives back its
     * receiver, so the elvis branch runs only for null. When sendId is empty a random UUID is
     * used, and that same newSendId goes into both the echoed item and the request.
     */
    fun sendMessage(receiverUserId: String, sendId: String = "", contents: String?) {
        contents?.apply {
            if (isEmpty()) {
                return
            }
        } ?: return
        val newSendId = if (sendId.isEmpty()) UUID.randomUUID().toString() else sendId
        // The echo is emitted in a coroutine, and the API call below does not wait for it. The two
        // are not ordered against each other by this method.
        viewModelScope.launch {
            val messageItem = MessageItem(
                sendId = newSendId,
                direction = "user",
                sendTime = TapTime.currentTimeInMillis / 1000,
                isMine = true,
                sender = Sender(senderId = sendId),
                contents = MessageContents(contents),
                sendParams = MessageSendParams(
                    type = 1,
                    receiverUserId = receiverUserId,
                    contents = contents
                )
            )
            appendMessage.emit(
                messageItem
            )
        }
        RelationApi.sendMessage(
            receiverUserId,
            sendId = newSendId,
            contents = contents,
            SendMessageCallback(receiverUserId, newSendId)
        )
    }

    /**
     * Sends one request per receiver, and all of them share a single newSendId. An empty list
     * sends nothing and never calls callback. callback.onFail runs once for each failing receiver,
     * so two failures call it twice.
     */
    fun sendSharingMessage(
        receiverUserIdList: List<String>,
        contents: String? = "",
        sendId: String = "",
        sharing: MessageSharingReq,
        callback: TapTapCallback<SendSharingMessageResult>? = null
    ) {
        val newSendId = if (sendId.isEmpty()) UUID.randomUUID().toString() else sendId
        for (receiverUserId in receiverUserIdList) {
            // A null contents is sent as an empty string.
            val sharingContents = contents ?: ""
            // If encoding throws, the error is logged and the request still goes out with the
            // fixed placeholder text in place of the JSON.
            val sharingJson = try {
                TapJson.json.encodeToString(sharing)
            } catch (e: Exception) {
                TapLogger.loge("TapJson", throwable = e)
                null
            }
            RelationApi.sendSharingMessage(
                receiverUserId,
                newSendId,
                sharingContents,
                sharingJson ?: "json convert error",
                object : TapTapCallback<SendSharingMessageResult> {
                    override fun onSuccess(result: SendSharingMessageResult) {
                        // Each returned message item updates the stored friends list for this
                        // receiver and is reported as a successful send, with flag true and code
                        // 2.
                        result.list.forEach {
                            MessengerDataStore.updateFriendsListBySendMessage(
                                receiverUserId,
                                it
                            )
                            TapRelationInternal.notifyMessageSendResult(
                                true,
                                it,
                                2
                            )
                        }

                        // The caller's callback gets its success through
                        // onSendSharingMessageSuccess, not directly.
                        viewModelScope.launch {
                            onSendSharingMessageSuccess(
                                callback, result, this@MessengerViewModel
                            )
                        }
                    }

                    override fun onFail(exception: TapTapException) {
                        callback?.onFail(exception)
                        // On failure only the sendId is known, so the report wraps it in an
                        // otherwise empty MessageItem, with flag false and code 3.
                        TapRelationInternal.notifyMessageSendResult(
                            false,
                            MessageItem(sendId = newSendId),
                            3
                        )

                        // Falls back to fixed text when the exception carries no message.
                        showToast(exception.message ?: "发送失败")
                    }
                }
            )
        }
    }

    fun fetchQuickMessage() {
        RelationApi.fetchQuickMessageList(object : TapTapCallback<QuickMessageList> {
            override fun onSuccess(result: QuickMessageList) {
                runOnMain {
                    onFetchQuickMessageSuccess(this@MessengerViewModel, result)
                }
            }

            override fun onFail(exception: TapTapException) {
                runOnMain {
                    onFetchQuickMessageFail(this@MessengerViewModel)
                }
            }
        })
    }

    /**
     * A null or empty receiverUserId returns without a request, and callback is never called.
     * prevPage goes both to the request and to FetchChatMessageListCallback, together with the
     * caller's callback and this view model.
     */
    fun fetchChatMessageList(
        receiverUserId: String?,
        prevPage: String = "",
        callback: TapTapCallback<ChatMessageList>? = null
    ) {
        receiverUserId?.apply {
            if (isEmpty()) {
                return
            }
        } ?: return
        RelationApi.fetchMessageList(
            receiverUserId,
            FetchChatMessageListCallback(callback, this, prevPage),
            prevPage
        )
    }

    /**
     * page is used only on success, where it is passed to onFollowUserSuccess with the user id and
     * result. Failure shows the exception message and then runs onFollowUserFail with the user id.
     */
    fun followUser(sdkUserId: String, page: String) {
        RelationApi.followUser(sdkUserId, object : TapTapCallback<FriendsFollowItem> {
            override fun onSuccess(result: FriendsFollowItem) {
                viewModelScope.launch {
                    onFollowUserSuccess(
                        page, sdkUserId, this@MessengerViewModel, result
                    )
                }
            }

            override fun onFail(exception: TapTapException) {
                showToast(exception.message)
                viewModelScope.launch {
                    onFollowUserFail(this@MessengerViewModel, sdkUserId)
                }
            }
        })
    }

    /**
     * Same shape as followUser: page reaches only the success helper, and failure toasts before
     * calling onUnfollowUserFail.
     */
    fun unfollowUser(sdkUserId: String, page: String) {
        RelationApi.unfollowUser(sdkUserId, object : TapTapCallback<FriendsFollowItem> {
            override fun onSuccess(result: FriendsFollowItem) {
                viewModelScope.launch {
                    onUnfollowUserSuccess(
                        page,
                        sdkUserId, result, this@MessengerViewModel
                    )
                }
            }

            override fun onFail(exception: TapTapException) {
                showToast(exception.message)
                viewModelScope.launch {
                    onUnfollowUserFail(this@MessengerViewModel, sdkUserId)
                }
            }
        })
    }

    /**
     * Skips null or empty ids with the same guard as sendMessage. The outcome is handled entirely
     * inside SetMuteCallback, and nothing is emitted here.
     */
    fun setMute(sdkUserId: String?, isMute: Boolean) {
        sdkUserId?.apply {
            if (isEmpty()) {
                return
            }
        } ?: return
        RelationApi.setMute(sdkUserId, isMute, SetMuteCallback())
    }

    fun setNotificationSetting(enable: Boolean) {
        // enable is given both to the request and to its callback.
        RelationApi.setNotificationSetting(enable, SetNotificationSettingCallback(enable))
    }

    /**
     * nextPage goes both to the request and to FetchApplyListCallback, alongside the optional
     * caller callback and this view model.
     */
    fun fetchApplyList(nextPage: String = "", callback: TapTapCallback<FriendsApplyList>? = null) {
        RelationApi.fetchApplyList(
            nextPage, FetchApplyListCallback(callback, this, nextPage)
        )
    }

    /**
     * Only success emits anything, through onFetchUserProfileSuccess. On failure the user sees a
     * toast and the userProfile collectors receive no value.
     */
    fun fetchUserProfile(openId: String, unionId: String) {
        RelationApi.fetchUserProfile(openId, unionId, object : TapTapCallback<UserProfile> {
            override fun onSuccess(result: UserProfile) {
                viewModelScope.launch {
                    onFetchUserProfileSuccess(this@MessengerViewModel, result)
                }
            }

            override fun onFail(exception: TapTapException) {
                showToast(exception.message ?: "发送失败")
            }
        })
    }
}
