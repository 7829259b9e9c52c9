// Stand-in for an Xtream-style IPTV server, for tests and local tries: answers player_api.php
// (account info, categories, streams, series and episodes) from a catalog file and serves the
// stream paths from the small sample media files beside it. Every request checks the credentials.
package com.cylabex.player.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicInteger

class XtreamStubServer(private val catalogFile: File, port: Int = 0) {
    private val catalog = JsonParser.parseString(catalogFile.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val requests = AtomicInteger()
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun user(username: String?, password: String?): JsonObject? = catalog.getAsJsonArray("users")
        .map { it.asJsonObject }
        .firstOrNull { it.get("username").asString == username && it.get("password").asString == password }

    private fun ids(array: JsonElement, field: String) = array.asJsonArray.map { it.asJsonObject.get(field).asString }

    private fun handle(exchange: HttpExchange) {
        requests.incrementAndGet()
        val query = exchange.requestURI.rawQuery.orEmpty().split("&")
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }
        val parts = exchange.requestURI.path.trim('/').split("/")
        if (parts[0] == "player_api.php") {
            val account = user(query["username"], query["password"])
            val answer: JsonElement = when {
                account == null -> JsonParser.parseString("""{"user_info":{"auth":0}}""")
                query["action"] == null -> JsonObject().apply {
                    add("user_info", account.deepCopy().apply { remove("password"); addProperty("auth", 1) })
                    add("server_info", JsonObject().apply { addProperty("port", server.address.port) })
                }
                query["action"] == "get_series_info" -> JsonObject().apply {
                    add("episodes", catalog.getAsJsonObject("episodes").get(query["series_id"]) ?: JsonObject())
                }
                else -> catalog.get(query["action"]) ?: JsonArray()
            }
            return send(exchange, 200, answer.toString().toByteArray())
        }
        // A stream: /live|movie|series/USER/PASSWORD/ID.EXT
        val known = when (parts[0]) {
            "live" -> ids(catalog.get("get_live_streams"), "stream_id")
            "movie" -> ids(catalog.get("get_vod_streams"), "stream_id")
            "series" -> catalog.getAsJsonObject("episodes").entrySet()
                .flatMap { (_, seasons) -> seasons.asJsonObject.entrySet().flatMap { (_, list) -> ids(list, "id") } }
            else -> emptyList()
        }
        if (parts.size != 4 || user(parts[1], parts[2]) == null || parts[3].substringBefore(".") !in known) {
            return send(exchange, 404, "Not found".toByteArray())
        }
        // Every known id gets the same sample file whatever its extension, while a real Xtream
        // server sends each stream's own content.
        val media = File(catalogFile.absoluteFile.parentFile, if (parts[0] == "live") "sample.ts" else "sample.mp4")
        send(exchange, 200, media.readBytes())
    }

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray) {
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.write(body)
    }
}

/**
 * Arguments: the catalog file and the port to listen on.
 */
fun main(args: Array<String>) {
    val server = XtreamStubServer(File(args.getOrElse(0) { "stubs/catalog.json" }), args.getOrElse(1) { "8080" }.toInt())
    println("Xtream stand-in server on ${server.url}")
}
