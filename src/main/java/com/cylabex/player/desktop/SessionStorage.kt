/*
 * Persists a single login session as pretty-printed JSON in session.json, inside a hidden folder
 * in the user's home directory. Saving writes only the server URL, username, password and an
 * optional expiry. Loading reads those fields back by hand, and falls back to Gson mapping if that
 * fails. Each function catches its own exceptions and prints the stack trace instead of throwing.
 */
package com.cylabex.player.desktop

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

private val sessionGson = GsonBuilder().setPrettyPrinting().create()

internal fun sessionFile(): File {
        val folder = File(System.getProperty("user.home"), ".abiptvplayer")
        // Creates the folder on demand, so the first save has somewhere to write; the result of
        // mkdirs is not checked.
        if (!folder.exists()) folder.mkdirs()
        return File(folder, "session.json")
}

/**
 * Returns null when there is no file, when the file is blank, or on any error; absent fields
 * become empty strings or a null expiry.
 */
fun loadSavedSession(): SavedSession? =
        try {
                val file = sessionFile()

                if (!file.exists()) {
                        null
                } else {
                        val json = file.readText()

                        if (json.isBlank()) {
                                null
                        } else {
                                try {
                                        val root = JsonParser.parseString(json).asJsonObject
                                        SavedSession(
                                                serverUrl = root.get("serverUrl")?.asString ?: "",
                                                username = root.get("username")?.asString ?: "",
                                                password = root.get("password")?.asString ?: "",
                                                expiryTimestamp =
                                                        root.get("expiryTimestamp")?.asLong
                                        )
                                } catch (_: Exception) {
                                        // Reached when the text is not a JSON object or a field
                                        // has the wrong type; if this also throws, the outer catch
                                        // returns null.
                                        sessionGson.fromJson(json, SavedSession::class.java)
                                }
                        }
                }
        } catch (e: Exception) {
                e.printStackTrace()
                null
        }

fun saveSavedSession(session: SavedSession) {
        try {
                val file = sessionFile()
                val root = JsonObject()
                root.addProperty("serverUrl", session.serverUrl)
                root.addProperty("username", session.username)
                root.addProperty("password", session.password)
                // The expiry key is left out when null, which matches the loader reading a missing
                // key as null.
                session.expiryTimestamp?.let { root.addProperty("expiryTimestamp", it) }
                val json = sessionGson.toJson(root)
                file.writeText(json)
        } catch (e: Exception) {
                e.printStackTrace()
        }
}

fun clearSavedSession() {
        try {
                val file = sessionFile()

                if (file.exists()) {
                        file.delete()
                }
        } catch (e: Exception) {
                e.printStackTrace()
        }
}
