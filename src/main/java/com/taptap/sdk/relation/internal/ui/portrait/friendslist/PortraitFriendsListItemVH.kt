/*
 * Holds the child views of one friends-list row. Each is looked up by id once, when the holder is
 * built, so that binding code can fill them in without searching the view tree again. The fields
 * are grouped into basic profile and presence, last message, and the right-hand invite and unread
 * area.
 */
package com.taptap.sdk.relation.internal.ui.portrait.friendslist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taptap.sdk.relation.R

/**
 * 展示好友列表中的单个ViewItem
 */
internal class PortraitFriendsListItemVH(view: View) : RecyclerView.ViewHolder(view) {

    // region 基本信息

    /**
     * 头像
     */
    val friendAvatar: ImageView = view.findViewById(R.id.portrait_friends_item_avatar)

    /**
     * 用户名称
     */
    val friendName: TextView = view.findViewById(R.id.portrait_friends_item_name)

    /**
     * Text for the game or online status line.
     */
    val gameStatusText: TextView = view.findViewById(R.id.portrait_friends_item_game_status)
    /**
     * 游戏中状态图标
     */
    val gamingIcon: ImageView = view.findViewById(R.id.portrait_friends_item_gaming_icon)
    /**
     * Indicator for online presence, kept separate from the gaming icon.
     */
    val onlineDot: ImageView = view.findViewById(R.id.portrait_friends_item_online_dot)

    // endregion
    // region 消息信息

    val draftText: TextView = view.findViewById(R.id.portrait_friends_item_draft)
    /**
     * Last message preview; the draft text sits beside it in the same group.
     */
    val historyMessage: TextView = view.findViewById(R.id.portrait_friends_item_history_message)

    /**
     * Mute indicator in the message area.
     */
    val muteIcon: ImageView = view.findViewById(R.id.portrait_friends_item_mute)

    // endregion
    // region 右侧信息

    val inviteContainer: ViewGroup = view.findViewById(R.id.portrait_friends_item_invite_container)
    /**
     * Icon and label inside the invite container above.
     */
    val inviteIcon: ImageView = view.findViewById(R.id.portrait_friends_item_invite_icon)
    val inviteText: TextView = view.findViewById(R.id.portrait_friends_item_invite_text)
    /**
     * 聊天信息容器
     */
    val chatContainer: ViewGroup = view.findViewById(R.id.portrait_friends_item_chat_container)
    /**
     * Unread indicator pair inside the chat container above.
     */
    val muteUnreadIcon: ImageView = view.findViewById(R.id.portrait_friends_item_mute_unread_icon)
    val unreadCountText: TextView = view.findViewById(R.id.portrait_friends_item_unread_count)

    /**
     * 消息信息容器
     */
    val messageInfoContainer: ViewGroup = view.findViewById(R.id.portrait_friends_item_message_container)

    // endregion
}
