/*
 * Drives PortraitInviteListAdapter inside a real RecyclerView under Robolectric and checks what
 * its rows show and which selection events it reports. Ten friends, u0 to u9, are built with a
 * status label type equal to their index, and only u0 has an alias. The listener records each
 * event as a string such as "+u0 true" or "-u0 false false".
 */
package com.taptap.sdk.relation.internal.ui.portrait.invitelist

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.*
import com.taptap.sdk.relation.internal.model.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class PortraitInviteListAdapterTest {

    private val friends = (0..9).map {
        FriendsListItem(User("u$it", "Name$it", if (it == 0) "Pal" else ""), ActivityStatus(StatusLabel(it, "status$it")))
    }
    private val adapter = PortraitInviteListAdapter()
    private val events = ArrayList<String>()
    private val list = RecyclerView(Robolectric.buildActivity(Activity::class.java).setup().get()).apply {
        layoutManager = LinearLayoutManager(context)
        adapter = this@PortraitInviteListAdapterTest.adapter
    }

    init {
        adapter.setOnSelectedChangeListener(object : OnSelectedListener {
            override fun onSelected(item: FriendsListItem, isSearch: Boolean) { events.add("+${item.user.id} $isSearch") }

            override fun onUnselected(item: FriendsListItem, isEmpty: Boolean, isSearch: Boolean) {
                events.add("-${item.user.id} $isEmpty $isSearch")
            }
        })
    }

    private fun row(position: Int): PortraitInviteVH {
        // Rows exist only after a layout pass, so each lookup first measures and lays out. The
        // 5000-pixel height lets the tick test reach all ten rows.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 5000)
        return list.findViewHolderForAdapterPosition(position) as PortraitInviteVH
    }

    @Test
    fun rowsShowNameAndStatusByLabelType() {
        adapter.setData(friends.take(3))
        // Row 0 shows its alias Pal; the others show their names because their alias is empty.
        assertEquals(listOf("Pal", "Name1", "Name2"), (0..2).map { row(it).name.text.toString() })
        val shown = (0..2).map { row(it) }.map {
            listOf(it.gameStatusContainer, it.gamingIcon, it.onlineIcon).map { v -> v.visibility == View.VISIBLE }
        }
        assertEquals(listOf(false, true, true), shown.map { it[0] })
        assertEquals(listOf(listOf(true, false), listOf(false, true)), shown.drop(1).map { it.drop(1) })
    }

    @Test
    fun searchShowsTheMatchingNameAndIsReported() {
        // "ame" matches only the name, so Name0 is shown. "PA" matches the alias Pal regardless of
        // case, so the alias is shown.
        adapter.setSearchResult(friends.take(1), "ame")
        assertEquals("Name0", row(0).name.text.toString())
        adapter.setSearchResult(friends.take(1), "PA")
        assertEquals("Pal", row(0).name.text.toString())
        row(0).itemView.performClick()
        assertEquals(listOf("+u0 true"), events)
    }

    @Test
    fun tickAtMostNineThenUntickAndUnselect() {
        adapter.setData(friends)
        (0..9).forEach { row(it).itemView.performClick() }
        ShadowLooper.idleMainLooper()
        assertEquals("最多选择9位好友", ShadowToast.getTextOfLatestToast())
        assertEquals(friends.take(9), adapter.getSelectedList())
        row(0).itemView.performClick()
        // Clicking row 0 again unticks u0, and unselectFriend unticks u1 from outside, leaving u2
        // to u8. The last event is still u0's untick, with isEmpty false because others stay
        // ticked, so unselectFriend reports nothing.
        adapter.unselectFriend(friends[1])
        assertEquals(false, row(1).inviteSelect.isSelected)
        assertEquals(friends.subList(2, 9), adapter.getSelectedList())
        assertEquals("-u0 false false", events.last())
    }
}
