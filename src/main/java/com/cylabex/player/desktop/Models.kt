package com.cylabex.player.desktop

/**
 * Account details from the server's user_info, named as in SavedPlaylist; defaults mean unknown.
 */
data class XtreamAccountInfo(
    val status: String = "",
    val expiryTimestamp: Long? = null,
    val activeConnections: Int = 0,
    val maxConnections: Int = 0,
    val trial: Boolean = false,
    val createdAt: Long = 0L
)

data class XtreamSession(
    val serverUrl: String,
    val username: String,
    val password: String,
    val accountInfo: XtreamAccountInfo
)

data class XtreamLoginResult(val success: Boolean, val accountInfo: XtreamAccountInfo?, val message: String)

data class SavedSession(val serverUrl: String, val username: String, val password: String, val expiryTimestamp: Long?)

enum class IptvContentType { LIVE, MOVIES, SERIES }

data class IptvCategory(val id: String, val name: String)

/**
 * A channel, movie or series; category holds the id of its IptvCategory.
 */
data class IptvItem(val id: String, val name: String, val containerExtension: String, val category: String)

data class IptvEpisode(val id: String, val title: String, val episodeNum: Int, val season: Int, val containerExtension: String)

data class CachedIptvData(val categories: List<IptvCategory>, val items: List<IptvItem>)

data class PlayerQueueItem(val url: String, val title: String)
