/*
 * Keeps the last fetched catalogue of each content type as Gson JSON in the session folder, so the
 * browser can show it before the server answers or when it cannot be reached.
 */
package com.cylabex.player.desktop

import com.google.gson.Gson
import java.io.File

private val cacheGson = Gson()

/**
 * One file per server, user and type, beside session.json.
 */
private fun cacheFile(serverUrl: String, username: String, type: IptvContentType): File {
    // Every character outside ASCII letters and digits becomes _, so a.b_c becomes a_b_c.
    val name = "${normalizeUrl(serverUrl)}_$username".replace(Regex("[^A-Za-z0-9]"), "_")
    return File(sessionFile().parentFile, "cache_${name}_${type.name.lowercase()}.json")
}

/**
 * A missing or unreadable file gives null.
 */
fun loadCachedXtreamContent(serverUrl: String, username: String, type: IptvContentType): CachedIptvData? =
    try {
        // A missing file throws from readText and so yields null.
        cacheGson.fromJson(cacheFile(serverUrl, username, type).readText(), CachedIptvData::class.java)
    } catch (_: Exception) {
        null
    }

fun saveCachedXtreamContent(serverUrl: String, username: String, type: IptvContentType, data: CachedIptvData) {
    // Errors are not caught here; ContentBrowser's fetch loop catches them.
    cacheFile(serverUrl, username, type).writeText(cacheGson.toJson(data))
}
