package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import com.taptap.sdk.relation.internal.model.FriendsListItem

internal interface OnSelectedListener {

    fun onSelected(item: FriendsListItem, isSearch: Boolean)

    /** isEmpty is true when this untick left no friend chosen. */
    fun onUnselected(item: FriendsListItem, isEmpty: Boolean, isSearch: Boolean)
}
