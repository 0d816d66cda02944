/*
 * Inflates the friends-list row layout under Robolectric and builds a holder from it. It checks
 * that each icon and text the holder looks up sits directly inside its expected container: the
 * invite views in the invite container, and the mute and unread-count views in the chat container.
 */
package com.taptap.sdk.relation.internal.ui.portrait.friendslist

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.taptap.sdk.relation.R
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PortraitFriendsListItemVHTest {

    @Test
    fun rowLayoutHoldsEachViewTheHolderLooksUp() {
        // The parent only supplies layout params; attachToRoot false keeps the row detached.
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val holder = PortraitFriendsListItemVH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_portrait_friends_list, parent, false)
        )
        assertSame(holder.inviteContainer, holder.inviteIcon.parent)
        assertSame(holder.inviteContainer, holder.inviteText.parent)
        assertSame(holder.chatContainer, holder.muteUnreadIcon.parent)
        assertSame(holder.chatContainer, holder.unreadCountText.parent)
    }
}
