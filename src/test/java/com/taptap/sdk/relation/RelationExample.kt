// The example: a host's part under Robolectric. The plain test run skips it: mvn test -Dtest=RelationExample
package com.taptap.sdk.relation

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.*
import com.taptap.sdk.relation.internal.*
import com.taptap.sdk.relation.internal.model.*
import com.taptap.sdk.relation.internal.ui.portrait.invitelist.PortraitInviteListAdapter
import com.taptap.sdk.relation.internal.viewmodel.MessengerViewModel
import com.taptap.sdk.relation.server.RelationServer
import kotlinx.coroutines.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RelationExample {

    /**
     * Runs fifty rounds of a 10 ms sleep and a main-looper drain, about half a second. That gives
     * RelationApi's worker threads time to answer and lets work they post to the main thread run.
     */
    private fun settle() = repeat(50) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun run() {
        val friends = listOf(
            FriendsListItem(User("u1", "Alice"), ActivityStatus(StatusLabel(1, "In a game"))),
            FriendsListItem(User("u2", "Bob"), ActivityStatus(StatusLabel(2, "Online")))
        )
        // The server listens on a free loopback port. Its url, which ends in a slash, must be set
        // on RelationApi before any request runs.
        val server = RelationServer(friends, listOf(QuickMessage("Good game!"))).start()
        RelationApi.serverUrl = server.url

        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val adapter = PortraitInviteListAdapter()
        val list = RecyclerView(activity).also { it.layoutManager = LinearLayoutManager(activity); it.adapter = adapter }
        activity.setContentView(list)
        adapter.setData(friends)
        // Lets the list lay out its rows. Until then no holder exists at position 0 and the !!
        // would throw.
        settle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        println("ticked: ${adapter.getSelectedList().map { it.user.name }}")

        val viewModel = ViewModelProvider(activity)[MessengerViewModel::class.java]
        // Unconfined starts the collector at once on this thread, so it is subscribed before any
        // chat list is emitted.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        scope.launch { viewModel.chatMessageList.collect { println("chat: ${it.list.map { m -> m.contents.text }}") } }
        viewModel.quickMessageList.observe(activity) { println("quick messages: $it") }
        TapRelationInternal.addMessageSendResultListener { ok, item, _ -> println("sent \"${item.contents.text}\": $ok") }
        viewModel.sendMessage("u1", contents = "Hello")
        viewModel.fetchQuickMessage()
        settle()
        // Fetched only after the send has settled, so the stored "Hello" appears in the printed
        // chat.
        viewModel.fetchChatMessageList("u1")
        settle()
        // Cancelling stops the collector, and stopping the server frees its port.
        scope.cancel()
        server.stop()
    }
}
