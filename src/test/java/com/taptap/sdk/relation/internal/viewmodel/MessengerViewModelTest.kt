/*
 * Exercises MessengerViewModel end to end against RelationServer on a loopback port. The server
 * holds two friends, one quick message, three applies and a page size of 2, so paging shows with
 * few items. Requests run on RelationApi's worker threads, so waitFor polls a condition while
 * draining the Robolectric main looper, where toasts and other posted work run. Flows are
 * collected on Unconfined so each collector is subscribed before its request starts.
 */
package com.taptap.sdk.relation.internal.viewmodel

import android.os.Looper
import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.relation.internal.RelationApi
import com.taptap.sdk.relation.internal.TapRelationInternal
import com.taptap.sdk.relation.internal.datastore.MessengerDataStore
import com.taptap.sdk.relation.internal.model.*
import com.taptap.sdk.relation.server.RelationServer
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.Flow
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessengerViewModelTest {

    private val friends = listOf("u1" to "Alice", "u2" to "Bob").map { (id, name) ->
        FriendsListItem(User(id, name), ActivityStatus(StatusLabel(2, "online")))
    }
    private val server = RelationServer(
        friends, listOf(QuickMessage("gg")), listOf("a1", "a2", "a3").map { FriendsApplyListItem(User(it)) }, 2
    ).start()
    /**
     * tearDown cancels this job, which stops every collector launched in it.
     */
    private val scope = CoroutineScope(Job())
    private val viewModel = MessengerViewModel()
    /**
     * Each setUp adds another listener that TapRelationInternal keeps, but each one writes to its
     * own test instance's list. That is why sent.single() sees only this test's sends.
     */
    private val sent = CopyOnWriteArrayList<Triple<Boolean, MessageItem, Int>>()

    @Before
    fun setUp() {
        RelationApi.serverUrl = server.url
        // MessengerDataStore outlives a test, so it is reset to the two friends; the server is
        // fresh per instance.
        MessengerDataStore.friendsList.apply { clear(); addAll(friends) }
        TapRelationInternal.addMessageSendResultListener { ok, item, code -> sent.add(Triple(ok, item, code)) }
    }

    @After
    fun tearDown() {
        scope.cancel()
        server.stop()
    }

    private fun <T> collect(flow: Flow<T>) = CopyOnWriteArrayList<T>().also { list ->
        scope.launch(Dispatchers.Unconfined) { flow.collect { list.add(it) } }
    }

    /**
     * Checks up to 1000 rounds of 5 ms, about five seconds, and then fails.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(1000) {
            if (condition()) return
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        fail("timed out")
    }

    private fun friend(id: String) = MessengerDataStore.friendsList.first { it.user.id == id }

    /**
     * Success stores the result and failure stores its message, in one list, so a test can check
     * both with a single equality.
     */
    private class Recorder<T> : TapTapCallback<T> {
        val results = CopyOnWriteArrayList<Any?>()
        override fun onSuccess(result: T) { results.add(result) }
        override fun onFail(exception: TapTapException) { results.add(exception.message) }
    }

    @Test
    fun sendMessageEchoesThenStoresAndReports() {
        val echoed = collect(viewModel.appendMessage)
        viewModel.sendMessage("u1", contents = "hi")
        // Checked with no wait, so sendMessage must emit the echo itself, before any answer
        // arrives.
        assertEquals("hi", echoed.single().contents.text)
        waitFor { sent.isNotEmpty() }
        val (ok, item, code) = sent.single()
        assertTrue(ok && code == 1 && item.sendId == echoed.single().sendId && item == friend("u1").latestMessage)
    }

    @Test
    fun emptyContentsAndIdsSendNothing() {
        val callback = Recorder<ChatMessageList>()
        // Empty contents, a null receiver and an empty user id must each be dropped before any
        // request. After 200 ms nothing is sent, no callback has run and no toast has shown.
        viewModel.sendMessage("u1", contents = "")
        viewModel.fetchChatMessageList(null, callback = callback)
        viewModel.setMute("", true)
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(sent.isEmpty() && callback.results.isEmpty() && ShadowToast.shownToastCount() == 0)
    }

    @Test
    fun sendSharingMessageSendsOneRequestPerReceiver() {
        val callback = Recorder<SendSharingMessageResult>()
        viewModel.sendSharingMessage(listOf("u1", "u2"), "look", sharing = MessageSharingReq(title = "Room 7"), callback = callback)
        waitFor { callback.results.size == 2 }
        // Each receiver gets its own request. Both report success with code 2, and the server
        // copies the sharing string, which holds the title, into sendParams.contents.
        assertTrue(sent.all { it.first && it.third == 2 && "Room 7" in it.second.sendParams.contents })
        // u2's latestMessage keeps the typed text "look", not the sharing.
        assertEquals("look", friend("u2").latestMessage?.contents?.text)
    }

    @Test
    fun fetchQuickMessageSetsLiveData() {
        viewModel.fetchQuickMessage()
        waitFor { viewModel.quickMessageList.value == listOf(QuickMessage("gg")) }
    }

    @Test
    fun fetchChatMessageListPagesBackwards() {
        listOf("one", "two", "three").forEach {
            viewModel.sendMessage("u1", contents = it)
            // Waiting after each send keeps the three in order on the server, since parallel
            // workers could otherwise reorder them.
            waitFor { sent.lastOrNull()?.second?.contents?.text == it }
        }
        val firstPage = collect(viewModel.chatMessageList)
        val history = collect(viewModel.appendHistoryMessageList)
        val callback = Recorder<ChatMessageList>()
        viewModel.fetchChatMessageList("u1", callback = callback)
        waitFor { firstPage.isNotEmpty() }
        // Three stored messages with a page size of 2 give end 3 and start 1, so "two" and "three"
        // come back with prevPage "1". Asking with "1" gives index 0 and an empty prevPage.
        assertEquals(listOf("two", "three"), firstPage.single().list.map { it.contents.text })
        viewModel.fetchChatMessageList("u1", firstPage.single().prevPage)
        waitFor { history.isNotEmpty() }
        assertEquals(listOf("one"), history.single().list.map { it.contents.text })
        // Only the first fetch passed the recorder, so it holds just the first page.
        assertEquals(firstPage, callback.results)
    }

    @Test
    fun followAndUnfollowReportTheNewState() {
        val followed = collect(viewModel.followResult)
        val unfollowed = collect(viewModel.unfollowResult)
        viewModel.followUser("u1", "chat")
        waitFor { followed.isNotEmpty() }
        viewModel.unfollowUser("u1", "chat")
        waitFor { unfollowed.isNotEmpty() }
        assertEquals(listOf(FriendsFollowItem("u1", true), FriendsFollowItem("u1", false)), followed + unfollowed)
    }

    @Test
    fun setMuteAndNotificationSettingAreStored() {
        MessengerDataStore.notificationEnabled = true
        viewModel.setMute("u2", true)
        viewModel.setNotificationSetting(false)
        // The two requests run in parallel and the wait covers both. u1 staying unmuted shows that
        // updateFriend touched only the matching id.
        waitFor { friend("u2").isMute && !MessengerDataStore.notificationEnabled }
        assertFalse(friend("u1").isMute)
    }

    @Test
    fun fetchApplyListPagesForwards() {
        val firstPage = collect(viewModel.friendsApplyList)
        val more = collect(viewModel.appendFriendsApplyList)
        viewModel.fetchApplyList()
        waitFor { firstPage.isNotEmpty() }
        // Three applies with a page size of 2 give a1 and a2 with nextPage "2". Asking with "2"
        // gives a3 with an empty nextPage, and only the list is emitted.
        assertEquals(listOf("a1", "a2"), firstPage.single().list.map { it.user.id })
        viewModel.fetchApplyList(firstPage.single().nextPage)
        waitFor { more.isNotEmpty() }
        assertEquals(listOf("a3"), more.single().map { it.user.id })
    }

    @Test
    fun fetchUserProfileEmitsProfile() {
        val profiles = collect(viewModel.userProfile)
        viewModel.fetchUserProfile("u2", "union")
        // The server looks up the openId "u2" among the friends and ignores the unionId.
        waitFor { profiles == listOf(UserProfile("u2", "Bob")) }
    }

    @Test
    fun failuresToastAndTakeTheFailPaths() {
        val followed = collect(viewModel.followResult)
        val unfollowed = collect(viewModel.unfollowResult)
        val callback = Recorder<SendSharingMessageResult>()
        // "nobody" is not a friend, so each request gets a 404 whose body RelationApi passes on as
        // the exception message. That gives three failures and three toasts.
        viewModel.sendSharingMessage(listOf("nobody"), sendId = "s1", sharing = MessageSharingReq(), callback = callback)
        viewModel.followUser("nobody", "chat")
        viewModel.unfollowUser("nobody", "chat")
        waitFor { ShadowToast.shownToastCount() == 3 && followed.isNotEmpty() && unfollowed.isNotEmpty() }
        assertEquals(listOf("用户不存在"), callback.results)
        // A failed sharing send reports code 3 and a MessageItem that carries only the given
        // sendId.
        assertEquals(Triple(false, MessageItem(sendId = "s1"), 3), sent.single())
        assertEquals(listOf(FriendsFollowItem("nobody", false), FriendsFollowItem("nobody", true)), followed + unfollowed)

        // Once the server is stopped the request fails, and the fail path replaces "old" with an
        // empty list.
        server.stop()
        viewModel.quickMessageList.value = listOf(QuickMessage("old"))
        viewModel.fetchQuickMessage()
        waitFor { viewModel.quickMessageList.value!!.isEmpty() }
    }
}
