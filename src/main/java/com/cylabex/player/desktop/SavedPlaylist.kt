/*
 * Holds one saved playlist login: the server and credentials, plus account details that default to
 * empty, null, zero or false.
 */
package com.cylabex.player.desktop

data class SavedPlaylist(
        val id: String,
        val name: String,
        val serverUrl: String,
        val username: String,
        val password: String,
        val status: String = "",
        val expiryTimestamp: Long? = null,
        val activeConnections: Int = 0,
        val maxConnections: Int = 0,
        val trial: Boolean = false,
        val createdAt: Long = 0L,
        val lastUsedAt: Long = 0L,
        val autoLogin: Boolean = false
)
