/*
 * Stand-in for the relation server, which can't be had: the JDK's HTTP server on a loopback port,
 * with its state in memory. An unknown user or request gets a 404 with a message.
 */
package com.taptap.sdk.relation.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.relation.internal.model.*
import java.net.InetAddress
import java.net.InetSocketAddress

class RelationServer(
    friends: List<FriendsListItem>,
    private val quickMessages: List<QuickMessage> = emptyList(),
    private val applies: List<FriendsApplyListItem> = emptyList(),
    private val pageSize: Int = 20
) {

    private val friends = friends.associateBy { it.user.id }.toMutableMap()

    private val messages = HashMap<String, MutableList<MessageItem>>()
    private val following = HashSet<String>()
    private var notification = true

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    val url get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    fun start() = apply {
        server.createContext("/") { handle(it) }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val params: Map<String, String> = TapJson.json.decodeFromString(exchange.requestBody.reader().readText())
        val (code, body) = try {
            200 to answer(exchange.requestURI.path.removePrefix("/"), params)
        } catch (e: NoSuchElementException) {
            404 to e.message.orEmpty()
        }
        val bytes = body.toByteArray()
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun answer(path: String, params: Map<String, String>): String {
        fun friend(key: String) = friends[params[key]] ?: throw NoSuchElementException("用户不存在")
        val json = TapJson.json
        return when (path) {
            "message/send", "message/share" -> {
                val receiver = friend("receiverUserId").user.id
                val contents = params.getValue("contents")
                val type = if ("sharing" in params) 2 else 1
                val item = MessageItem(
                    params.getValue("sendId"), contents = MessageContents(contents),
                    sendParams = MessageSendParams(type, receiver, params["sharing"] ?: contents)
                )
                messages.getOrPut(receiver) { ArrayList() }.add(item)
                if (type == 2) json.encodeToString(SendSharingMessageResult(listOf(item))) else json.encodeToString(item)
            }
            "message/list" -> {
                val list = messages[friend("receiverUserId").user.id].orEmpty()
                val end = params.getValue("prevPage").ifEmpty { "${list.size}" }.toInt()
                val start = maxOf(0, end - pageSize)
                json.encodeToString(ChatMessageList(list.subList(start, end), if (start > 0) "$start" else ""))
            }
            "message/quick" -> json.encodeToString(QuickMessageList(quickMessages))
            "user/follow", "user/unfollow" -> {
                val id = friend("userId").user.id
                if (path == "user/follow") following.add(id) else following.remove(id)
                json.encodeToString(FriendsFollowItem(id, id in following))
            }
            "friend/mute" -> {
                val item = friend("userId").copy(isMute = params["isMute"].toBoolean())
                friends[item.user.id] = item
                json.encodeToString(item)
            }
            "setting/notification" -> {
                notification = params.getValue("enable").toBoolean()
                "{}"
            }
            "apply/list" -> {
                val start = params.getValue("nextPage").ifEmpty { "0" }.toInt()
                val end = minOf(applies.size, start + pageSize)
                json.encodeToString(FriendsApplyList(applies.subList(start, end), if (end < applies.size) "$end" else ""))
            }
            "user/profile" -> friend("openId").user.let { json.encodeToString(UserProfile(it.id, it.name)) }
            else -> throw NoSuchElementException("unknown request $path")
        }
    }
}
