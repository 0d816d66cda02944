/*
 * Holds the views of one row in the portrait invite list, each found once by id. The adapter can
 * then bind a friend's name, tick and status without searching the row again.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.taptap.sdk.relation.R

internal class PortraitInviteVH(view: View) : RecyclerView.ViewHolder(view) {

    val avatar: ImageView = view.findViewById(R.id.portrait_invite_item_avatar)

    val name: TextView = view.findViewById(R.id.portrait_invite_item_name)

    /**
     * Its selected state marks whether the friend is ticked.
     */
    val inviteSelect: ImageView = view.findViewById(R.id.portrait_invite_item_select)

    /**
     * In the adapter test, label type 0 hides this container, type 1 shows gamingIcon and type 2
     * shows onlineIcon.
     */
    val gameStatusContainer: ViewGroup = view.findViewById(R.id.portrait_invite_item_status_container)
    val gameStatusText: TextView = view.findViewById(R.id.portrait_invite_item_game_status)
    val gamingIcon: ImageView = view.findViewById(R.id.portrait_invite_item_gaming_icon)
    val onlineIcon: ImageView = view.findViewById(R.id.portrait_invite_item_online_icon)
}
