/*
 * Backs the invite picker list, which shows either the full friend list or a search result and
 * lets the user tick up to nine friends. The shown rows and the ticked friends are kept in
 * separate lists. Replacing the rows through setData or setSearchResult therefore keeps earlier
 * choices, and a row that reappears later is shown ticked if it equals a chosen item. Each tick or
 * untick is reported to the listener, together with whether a search keyword is active.
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.taptap.sdk.kit.internal.extensions.gone
import com.taptap.sdk.kit.internal.extensions.showToast
import com.taptap.sdk.kit.internal.extensions.visible
import com.taptap.sdk.relation.R
import com.taptap.sdk.relation.internal.extensions.getName
import com.taptap.sdk.relation.internal.model.FriendsListItem

internal class PortraitInviteListAdapter : RecyclerView.Adapter<PortraitInviteVH>() {

    private val inviteFriendList = ArrayList<FriendsListItem>()

    /**
     * Chosen friends, in the order they were ticked; membership checks use FriendsListItem
     * equality.
     */
    private val selectedFriendList = ArrayList<FriendsListItem>()

    private var selectedListener: OnSelectedListener? = null

    /**
     * Empty means no search is active; a non-empty value changes which name is shown and is passed
     * to the listener.
     */
    private var searchKeyword: String = ""

    fun setData(list: List<FriendsListItem>) {
        this.searchKeyword = ""
        this.inviteFriendList.clear()
        this.inviteFriendList.addAll(list)
        this.notifyDataSetChanged()
    }

    /**
     * Returns the live list rather than a copy, so it reflects later clicks.
     */
    fun getSelectedList(): List<FriendsListItem> {
        return selectedFriendList
    }

    fun setSearchResult(list: List<FriendsListItem>, keyword: String) {
        this.searchKeyword = keyword
        this.inviteFriendList.clear()
        this.inviteFriendList.addAll(list)
        this.notifyDataSetChanged()
    }

    /**
     * Lets outside code untick a friend without a listener callback; the full refresh redraws the
     * tick on any visible row.
     */
    fun unselectFriend(friend: FriendsListItem) {
        this.selectedFriendList.remove(friend)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): PortraitInviteVH {
        return PortraitInviteVH(
            LayoutInflater.from(container.context).inflate(
                R.layout.item_portrait_invite_list,
                container,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return inviteFriendList.size
    }

    override fun onBindViewHolder(holder: PortraitInviteVH, position: Int) {
        val item = inviteFriendList[position]
        // 好友头像
        Glide.with(holder.itemView.context)
            .load(item.user.avatar)
            .circleCrop()
            .into(holder.avatar)

        // 好友名称, 如果当前正在搜索，显示与关键字匹配的昵称
        holder.name.text = if (searchKeyword.isNotEmpty() && item.user.alias.contains(searchKeyword, true)) {
            // With keyword "ab", alias "Abc" wins because contains ignores case; only if the alias
            // misses is the real name checked, and getName() is the fallback.
            item.user.alias
        } else if (searchKeyword.isNotEmpty() && item.user.name.contains(searchKeyword, true)) {
            item.user.name
        } else {
            item.getName()
        }

        // 选中的图标
        holder.inviteSelect.isSelected = selectedFriendList.contains(item)
        holder.inviteSelect.invalidate()

        // 好友在线状态
        when (item.activityStatus.label.type) {
            // 游戏中显示游戏图标
            1 -> {
                holder.gameStatusContainer.visible()
                holder.gameStatusText.text = item.activityStatus.label.text
                holder.gamingIcon.visible()
                holder.onlineIcon.gone()
            }
            // 在线显示在线图标
            2 -> {
                holder.gameStatusContainer.visible()
                holder.gameStatusText.text = item.activityStatus.label.text
                holder.gamingIcon.gone()
                holder.onlineIcon.visible()
            }
            // 其他状态不显示状态信息
            else -> holder.gameStatusContainer.gone()
        }

        // 好友点击 选中 反选
        holder.itemView.setOnClickListener {
            // The cap blocks only new ticks: with nine chosen, tapping an unticked row shows the
            // toast and changes nothing, while tapping a ticked row still unticks it.
            if (selectedFriendList.size >= 9 && !holder.inviteSelect.isSelected) {
                showToast("最多选择9位好友")
                return@setOnClickListener
            }
            holder.inviteSelect.isSelected = !holder.inviteSelect.isSelected
            holder.inviteSelect.invalidate()
            if (holder.inviteSelect.isSelected) {
                this.selectedFriendList.add(item)
                this.selectedListener?.onSelected(item, isSearch = searchKeyword.isNotEmpty())
            } else {
                // The second argument is true when this untick left no friend chosen.
                this.selectedFriendList.remove(item)
                this.selectedListener?.onUnselected(
                    item,
                    selectedFriendList.isEmpty(),
                    searchKeyword.isNotEmpty()
                )
            }
        }
    }

    fun setOnSelectedChangeListener(listener: OnSelectedListener) {
        this.selectedListener = listener
    }

}
