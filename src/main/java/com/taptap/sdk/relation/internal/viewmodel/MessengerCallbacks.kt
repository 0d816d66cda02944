/*
 * Turns RelationApi outcomes into app state by writing MessengerDataStore, notifying the
 * message-send listeners, emitting into MessengerViewModel's flows or showing a toast. RelationApi
 * invokes these callbacks on its worker thread, so flow emits are launched in viewModelScope and
 * messages go through showToast. The suspend helpers must be called from inside a coroutine. Where
 * a caller's own callback is passed, its onSuccess is invoked only after the view model's flow has
 * been emitted to.
 */
package com.taptap.sdk.relation.internal.viewmodel

import androidx.lifecycle.viewModelScope
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.*
import kotlinx.coroutines.launch

// What MessengerViewModel hands its outcomes to. A first page replaces a screen's list, a later one appends.

internal class SendMessageCallback(private val receiverUserId: String, private val sendId: String) : TapTapCallback<MessageItem> {

    /**
     * The store is updated before listeners are told, so a listener that reads the friend's
     * latestMessage already sees this item. This callback always reports code 1.
     */
    override fun onSuccess(result: MessageItem) {
        MessengerDataStore.updateFriendsListBySendMessage(receiverUserId, result)
        TapRelationInternal.notifyMessageSendResult(true, result, 1)
    }

    override fun onFail(exception: TapTapException) {
        // The friends list is left unchanged. Listeners get only the sendId, which is enough to
        // match the failure to the item echoed when the message was sent.
        TapRelationInternal.notifyMessageSendResult(false, MessageItem(sendId = sendId), 1)
        showToast(exception.message)
    }
}

internal class FetchChatMessageListCallback(
    private val callback: TapTapCallback<ChatMessageList>?,
    private val viewModel: MessengerViewModel,
    private val prevPage: String
) : TapTapCallback<ChatMessageList> {

    override fun onSuccess(result: ChatMessageList) {
        // emit suspends and this runs on RelationApi's worker thread, hence the launch. The
        // caller's callback is told inside the same coroutine, after the emit.
        viewModel.viewModelScope.launch {
            if (prevPage.isEmpty()) viewModel.chatMessageList.emit(result) else viewModel.appendHistoryMessageList.emit(result)
            callback?.onSuccess(result)
        }
    }

    /**
     * Nothing is emitted on failure. The caller's callback hears first, then the toast is posted.
     */
    override fun onFail(exception: TapTapException) {
        callback?.onFail(exception)
        showToast(exception.message)
    }
}

internal class FetchApplyListCallback(
    private val callback: TapTapCallback<FriendsApplyList>?,
    private val viewModel: MessengerViewModel,
    private val nextPage: String
) : TapTapCallback<FriendsApplyList> {

    override fun onSuccess(result: FriendsApplyList) {
        viewModel.viewModelScope.launch {
            // A later page emits only result.list. The caller's callback still gets the whole
            // result, including the nextPage to ask for after it.
            if (nextPage.isEmpty()) viewModel.friendsApplyList.emit(result) else viewModel.appendFriendsApplyList.emit(result.list)
            callback?.onSuccess(result)
        }
    }

    override fun onFail(exception: TapTapException) {
        callback?.onFail(exception)
        showToast(exception.message)
    }
}

internal class SetMuteCallback : TapTapCallback<FriendsListItem> {

    override fun onSuccess(result: FriendsListItem) {
        // The id and isMute come from the answer, not the request. All other fields of the stored
        // friend stay as they were.
        MessengerDataStore.updateFriend(result.user.id) { it.copy(isMute = result.isMute) }
    }

    override fun onFail(exception: TapTapException) {
        showToast(exception.message)
    }
}

internal class SetNotificationSettingCallback(private val enable: Boolean) : TapTapCallback<Unit> {

    override fun onSuccess(result: Unit) {
        // The flag changes only after the server accepts. The stored value is the one requested,
        // since the answer carries nothing.
        MessengerDataStore.notificationEnabled = enable
    }

    override fun onFail(exception: TapTapException) {
        showToast(exception.message)
    }
}

internal suspend fun onSendSharingMessageSuccess(
    callback: TapTapCallback<SendSharingMessageResult>?, result: SendSharingMessageResult, viewModel: MessengerViewModel
) {
    // The list is emitted before the caller's callback hears of the result.
    viewModel.appendMessageList.emit(result.list)
    callback?.onSuccess(result)
}

internal fun onFetchQuickMessageSuccess(viewModel: MessengerViewModel, result: QuickMessageList) {
    viewModel.quickMessageList.value = result.list
}

internal fun onFetchQuickMessageFail(viewModel: MessengerViewModel) {
    // A failed fetch clears the list rather than keeping the last one. The view-model test sets
    // "old" first and waits for it to empty.
    viewModel.quickMessageList.value = emptyList()
}

/**
 * The server's answer is emitted as is.
 */
internal suspend fun onFollowUserSuccess(
    page: String, sdkUserId: String, viewModel: MessengerViewModel, result: FriendsFollowItem
) = viewModel.followResult.emit(result)

/**
 * A failed follow emits isFollowing false, and a failed unfollow below emits true.
 */
internal suspend fun onFollowUserFail(viewModel: MessengerViewModel, sdkUserId: String) =
    viewModel.followResult.emit(FriendsFollowItem(sdkUserId, isFollowing = false))

internal suspend fun onUnfollowUserSuccess(
    page: String, sdkUserId: String, result: FriendsFollowItem, viewModel: MessengerViewModel
) = viewModel.unfollowResult.emit(result)

internal suspend fun onUnfollowUserFail(viewModel: MessengerViewModel, sdkUserId: String) =
    viewModel.unfollowResult.emit(FriendsFollowItem(sdkUserId, isFollowing = true))

internal suspend fun onFetchUserProfileSuccess(viewModel: MessengerViewModel, result: UserProfile) =
    viewModel.userProfile.emit(result)
