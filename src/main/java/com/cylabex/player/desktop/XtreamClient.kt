/*
 * Talks to a player_api.php endpoint over HTTP GETs using blocking java.net calls, which the
 * public suspend functions wrap in the IO dispatcher. Login turns user_info into account details
 * and converts every failure into a result. The catalogue and episode fetches let exceptions reach
 * their callers. JSON values are read through field, which treats missing or null values as empty
 * strings, so numbers that fail to parse fall back to defaults.
 */
package com.cylabex.player.desktop

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.net.URI
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads player_api.php with the credentials and an optional "&action=..." query as JSON.
 */
private fun xtreamGet(serverUrl: String, username: String, password: String, query: String = ""): JsonElement {
    // Only the username and password are URL-encoded; query is appended as given.
    val url = "${normalizeUrl(serverUrl)}/player_api.php?username=${URLEncoder.encode(username, "UTF-8")}" +
        "&password=${URLEncoder.encode(password, "UTF-8")}$query"
    // Allows 10 s to connect and 30 s to read; a timeout surfaces as an exception from
    // getInputStream or from the parse.
    val connection = URI(url).toURL().openConnection().apply {
        connectTimeout = 10_000
        readTimeout = 30_000
    }
    return connection.getInputStream().bufferedReader().use { JsonParser.parseReader(it) }
}

/**
 * A missing or null field reads as an empty string.
 */
private fun JsonElement.field(name: String): String =
    asJsonObject.get(name)?.takeUnless { it.isJsonNull }?.asString ?: ""

suspend fun validateXtreamLogin(serverUrl: String, username: String, password: String): XtreamLoginResult =
    withContext(Dispatchers.IO) {
        try {
            // A reply without user_info, or with auth other than "1", counts as a refused login.
            val info = xtreamGet(serverUrl, username, password).asJsonObject.get("user_info")
            if (info == null || info.field("auth") != "1") {
                XtreamLoginResult(false, null, "Login refused: check the username and password.")
            } else {
                // exp_date "1893456000" becomes 1893456000L; an empty or non-numeric value leaves
                // expiry null, which the browser shows as never.
                val account = XtreamAccountInfo(
                    status = info.field("status"),
                    expiryTimestamp = info.field("exp_date").toLongOrNull(),
                    activeConnections = info.field("active_cons").toIntOrNull() ?: 0,
                    maxConnections = info.field("max_connections").toIntOrNull() ?: 0,
                    trial = info.field("is_trial") == "1",
                    createdAt = info.field("created_at").toLongOrNull() ?: 0L
                )
                XtreamLoginResult(true, account, "")
            }
        } catch (e: Exception) {
            // Network, HTTP and JSON-shape errors all end up here, with the exception text
            // appended.
            XtreamLoginResult(false, null, "Cannot reach the server: ${e.message}")
        }
    }

/**
 * query starts with the action name and may carry further &-parameters, as get_series_info does.
 */
private fun XtreamSession.action(query: String) = xtreamGet(serverUrl, username, password, "&action=$query")

suspend fun fetchXtreamContent(session: XtreamSession, type: IptvContentType): CachedIptvData =
    withContext(Dispatchers.IO) {
        // MOVIES, for example, reads get_vod_categories and then get_vod_streams, taking ids from
        // stream_id; series take theirs from series_id.
        val (prefix, itemsAction, idField) = when (type) {
            IptvContentType.LIVE -> Triple("live", "get_live_streams", "stream_id")
            IptvContentType.MOVIES -> Triple("vod", "get_vod_streams", "stream_id")
            IptvContentType.SERIES -> Triple("series", "get_series", "series_id")
        }
        val categories = session.action("get_${prefix}_categories").asJsonArray
            .map { IptvCategory(it.field("category_id"), it.field("category_name")) }
        // Items keep the server's order, and category holds the raw category_id string.
        val items = session.action(itemsAction).asJsonArray
            .map { IptvItem(it.field(idField), it.field("name"), it.field("container_extension"), it.field("category_id")) }
        CachedIptvData(categories, items)
    }

/**
 * Episodes come grouped by season number.
 */
suspend fun fetchXtreamEpisodes(session: XtreamSession, series: IptvItem): List<IptvEpisode> =
    withContext(Dispatchers.IO) {
        // A reply without an episodes object gives an empty list.
        val seasons = session.action("get_series_info&series_id=${series.id}").asJsonObject.getAsJsonObject("episodes")
        seasons?.entrySet().orEmpty().flatMap { (season, episodes) ->
            episodes.asJsonArray.map {
                val number = it.field("episode_num").toIntOrNull() ?: 0
                // The season comes from the object key, so key "2" gives season 2; non-numeric
                // keys and episode numbers become 0.
                IptvEpisode(it.field("id"), it.field("title"), number, season.toIntOrNull() ?: 0, it.field("container_extension"))
            }
        }
    }
