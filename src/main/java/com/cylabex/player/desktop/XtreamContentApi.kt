/*
 * Builds Xtream-style playback URLs from a server address, credentials and a content item or
 * episode. Each URL joins the normalized base, a type segment, the username, the password, and the
 * id with its container extension. A blank extension defaults to ts for live content and to mp4
 * otherwise.
 */
package com.cylabex.player.desktop

fun buildXtreamStreamUrl(
        serverUrl: String,
        username: String,
        password: String,
        type: IptvContentType,
        item: IptvItem
): String {
        val base = normalizeUrl(serverUrl)

        val extension =
                when (type) {
                        IptvContentType.LIVE -> item.containerExtension.ifBlank { "ts" }
                        IptvContentType.MOVIES -> item.containerExtension.ifBlank { "mp4" }
                        IptvContentType.SERIES -> item.containerExtension.ifBlank { "mp4" }
                }

        return when (type) {
                IptvContentType.LIVE ->
                        "$base/live/$username/$password/${item.id}.$extension"
                IptvContentType.MOVIES ->
                        "$base/movie/$username/$password/${item.id}.$extension"
                IptvContentType.SERIES ->
                        "$base/series/$username/$password/${item.id}.$extension"
        }
}

fun buildXtreamEpisodeUrl(
        serverUrl: String,
        username: String,
        password: String,
        episode: IptvEpisode
): String {
        val base = normalizeUrl(serverUrl)
        val extension = episode.containerExtension.ifBlank { "mp4" }
        return "$base/series/$username/$password/${episode.id}.$extension"
}

fun normalizeUrl(value: String): String {
        val trimmed = value.trim().trimEnd('/')

        // The scheme check ignores case, so an uppercase scheme is not prefixed a second time.
        return if (trimmed.startsWith("http://", true) ||
                        trimmed.startsWith("https://", true)
        ) {
                trimmed
        } else {
                "http://$trimmed"
        }
}
