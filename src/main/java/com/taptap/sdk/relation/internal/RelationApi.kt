/*
 * Sends each relation request as an HTTP POST whose body is a flat JSON object of string
 * parameters, and decodes the reply into the callback's type. The public methods only name a path
 * and parameters. post queues the work on a shared thread pool and returns at once, so the
 * callbacks run on a pool thread rather than the caller's. serverUrl is read when each request
 * runs, not when it is queued.
 */
package com.taptap.sdk.relation.internal

import com.taptap.sdk.kit.internal.callback.TapTapCallback
import com.taptap.sdk.kit.internal.exception.TapTapException
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.*
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import kotlinx.serialization.serializer

/** The relation server's requests: each POSTs its parameters as JSON to serverUrl + path off the main thread. */
object RelationApi {

    /** The relation server's address, ending in a slash; the host sets it. */
    var serverUrl = ""

    /**
     * A cached pool starts threads as needed, so requests issued together run in parallel and
     * their callbacks can arrive in any order.
     */
    private val executor = Executors.newCachedThreadPool()

    fun sendMessage(receiverUserId: String, sendId: String, contents: String, callback: TapTapCallback<MessageItem>) =
        post("message/send", callback, "receiverUserId" to receiverUserId, "sendId" to sendId, "contents" to contents)

    fun sendSharingMessage(
        receiverUserId: String, sendId: String, contents: String, sharing: String,
        callback: TapTapCallback<SendSharingMessageResult>
    ) = post(
        "message/share", callback,
        "receiverUserId" to receiverUserId, "sendId" to sendId, "contents" to contents, "sharing" to sharing
    )

    fun fetchQuickMessageList(callback: TapTapCallback<QuickMessageList>) = post("message/quick", callback)

    fun fetchMessageList(receiverUserId: String, callback: TapTapCallback<ChatMessageList>, prevPage: String) =
        post("message/list", callback, "receiverUserId" to receiverUserId, "prevPage" to prevPage)

    fun followUser(sdkUserId: String, callback: TapTapCallback<FriendsFollowItem>) =
        post("user/follow", callback, "userId" to sdkUserId)

    fun unfollowUser(sdkUserId: String, callback: TapTapCallback<FriendsFollowItem>) =
        post("user/unfollow", callback, "userId" to sdkUserId)

    /**
     * Booleans travel as strings. For example, setMute("u2", true, cb) sends
     * {"userId":"u2","isMute":"true"}.
     */
    fun setMute(sdkUserId: String, isMute: Boolean, callback: TapTapCallback<FriendsListItem>) =
        post("friend/mute", callback, "userId" to sdkUserId, "isMute" to "$isMute")

    fun setNotificationSetting(enable: Boolean, callback: TapTapCallback<Unit>) =
        post("setting/notification", callback, "enable" to "$enable")

    fun fetchApplyList(nextPage: String, callback: TapTapCallback<FriendsApplyList>) =
        post("apply/list", callback, "nextPage" to nextPage)

    fun fetchUserProfile(openId: String, unionId: String, callback: TapTapCallback<UserProfile>) =
        post("user/profile", callback, "openId" to openId, "unionId" to unionId)

    private inline fun <reified T> post(path: String, callback: TapTapCallback<T>, vararg params: Pair<String, String>) {
        // T is reified, so its serializer is looked up here on the caller's thread. A type with no
        // serializer throws here instead of reaching onFail.
        val serializer = serializer<T>()
        executor.execute {
            val result = try {
                val connection = URL(serverUrl + path).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.outputStream.use { it.write(TapJson.json.encodeToString(mapOf(*params)).toByteArray()) }
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    // A non-200 answer becomes an IOException whose message is the server's error
                    // body, which onFail then passes on as the exception message.
                    throw IOException(connection.errorStream.bufferedReader().readText())
                }
                TapJson.json.decodeFromString(serializer, connection.inputStream.bufferedReader().readText())
            } catch (e: Exception) {
                // Every failure lands here, including a malformed URL (such as an empty
                // serverUrl), a refused connection, a non-200 status or a body that doesn't
                // decode. A null message falls back to toString.
                callback.onFail(TapTapException(e.message ?: e.toString()))
                return@execute
            }
            // onSuccess runs outside the try, so an exception thrown by the callback itself is not
            // turned into a second report through onFail.
            callback.onSuccess(result)
        }
    }
}
