/*
 * Drives the content browser for one logged-in session. A keyed effect shows cached catalogues
 * first, then replaces each content type with a fresh server fetch and saves that fetch back to
 * the cache. Every view choice lives in remembered state here: tab, category, open series, player
 * queue and index. Because of this, closing the player returns to the same tab and category.
 * Choosing an item or an episode fills the queue and sets the index, which switches the whole view
 * to VideoPlayer until the index leaves the queue's range.
 */
package com.cylabex.player.desktop

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.launch

/**
 * Shows the player while the queue's index is valid, else the account, tabs, categories and items.
 */
@Composable
internal fun ContentBrowser(current: XtreamSession, session: MutableState<XtreamSession?>, isFullscreen: MutableState<Boolean>) {
    // Holds one state per content type, null until cached or fetched data arrives; associateWith
    // keeps the enum order LIVE, MOVIES, SERIES.
    val contentData = remember { IptvContentType.entries.associateWith { mutableStateOf<CachedIptvData?>(null) } }
    val message = remember { mutableStateOf("") }
    val type = remember { mutableStateOf(IptvContentType.LIVE) }
    val selectedCategory = remember { mutableStateOf<String?>(null) }
    val selectedSeries = remember { mutableStateOf<IptvItem?>(null) }
    val episodes = remember { mutableStateOf<List<IptvEpisode>>(emptyList()) }
    val playerQueue = remember { mutableStateOf<List<PlayerQueueItem>>(emptyList()) }
    // -1 means no player; any index inside playerQueue opens it.
    val playerIndex = remember { mutableStateOf(-1) }
    val playerBadge = remember { mutableStateOf("") }
    // Keyed on the credentials, so a different session restarts the loads while a plain
    // recomposition does not.
    LaunchedEffect(current.serverUrl, current.username, current.password) {
        // Launched as a child coroutine so the catalogue loads below do not wait for it.
        launch { AppValidateSession(current, session)() }
        // The destructuring depends on the entries coming in LIVE, MOVIES, SERIES order.
        val (live, movies, series) = IptvContentType.entries.map(contentData::getValue)
        AppLoadCachedContent(current, live, movies, series)()
        // Types are fetched one after another. A failure leaves that type's cached data in place
        // and sets the message, so with two failures the message names the later type.
        for ((contentType, data) in contentData) {
            try {
                // A cache write that throws is caught here too and reported the same way.
                data.value = fetchXtreamContent(current, contentType)
                    .also { saveCachedXtreamContent(current.serverUrl, current.username, contentType, it) }
            } catch (_: Exception) {
                message.value = "Could not load ${contentType.name.lowercase()} from the server; showing cached data."
            }
        }
    }
    // Restarts on each series change; the list is emptied first so the previous series' episodes
    // never show under the new name.
    LaunchedEffect(selectedSeries.value) {
        episodes.value = emptyList()
        val series = selectedSeries.value ?: return@LaunchedEffect
        try {
            episodes.value = fetchXtreamEpisodes(current, series)
        } catch (_: Exception) {
            message.value = "Could not load the episodes of ${series.name}."
        }
    }
    // An empty queue or an index of -1 keeps the browser; returning early leaves the player as the
    // only content.
    if (playerIndex.value in playerQueue.value.indices) {
        VideoPlayer(playerQueue.value, playerIndex, playerBadge.value, isFullscreen)
        return
    }
    Column(Modifier.padding(8.dp)) {
        val account = current.accountInfo
        // expiryTimestamp is in epoch seconds and is shown as a date in the machine's time zone;
        // null reads as never.
        val expiry = account.expiryTimestamp?.let { Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()).toLocalDate() }
        Row {
            Text("${current.username}: ${account.status.ifBlank { "status unknown" }}, expires ${expiry ?: "never"}", Modifier.padding(8.dp))
            // The file is cleared before the state, so a restart will not reopen this session.
            Button(onClick = { clearSavedSession(); session.value = null }) { Text("Log out") }
        }
        Text(message.value)
        Row {
            for (tab in IptvContentType.entries) {
                // Switching tabs drops the category and any open series, since their ids belong to
                // the old type; the current tab's button is disabled.
                Button(onClick = { type.value = tab; selectedCategory.value = null; selectedSeries.value = null }, enabled = type.value != tab) {
                    Text(tab.name.lowercase().replaceFirstChar { it.uppercase() })
                }
            }
        }
        val data = contentData.getValue(type.value).value
        val categories = data?.categories.orEmpty()
        // A null category shows every item of the type; otherwise items are matched on the
        // category id.
        val filtered = data?.items.orEmpty().filter { selectedCategory.value == null || it.category == selectedCategory.value }
        Row {
            LazyColumn(Modifier.width(240.dp)) {
                val categoryContent = CategoryItemContent(categories, selectedCategory)
                items(categories.size, KeyByIndex({ it.id }, categories), DefaultContentType) { categoryContent(this, it) }
            }
            val series = selectedSeries.value
            if (series == null) {
                // Adaptive cells fit as many columns of at least 180 dp as the width allows.
                LazyVerticalGrid(GridCells.Adaptive(180.dp)) {
                    val span = GridSpanByIndex<IptvItem>({ _, _ -> GridItemSpan(1) }, filtered)
                    items(filtered.size, GridKeyByIndex({ it.id }, filtered), span, DefaultGridContentType) { index ->
                        val item = filtered[index]
                        val play = ContentBrowserPlayAction(type.value, filtered, item, current, playerQueue, playerIndex, playerBadge, selectedSeries)
                        Button(onClick = play, Modifier.padding(4.dp)) { Text(item.name) }
                    }
                }
            } else {
                Column {
                    Row {
                        Button(onClick = { selectedSeries.value = null }) { Text("Back") }
                        Text(series.name, Modifier.padding(8.dp))
                    }
                    val list = episodes.value
                    LazyColumn {
                        // Episode ids key the rows, and each episode's season is handed to
                        // ContentTypeByIndex.
                        items(list.size, KeyByIndex({ it.id }, list), ContentTypeByIndex({ it.season }, list)) { index ->
                            val episode = list[index]
                            // The queue is the whole episode list in its shown order and the index
                            // is the clicked row. So S1 E2 of a two-episode list plays as 2 of 2,
                            // and Next and Previous walk through the series.
                            Button(onClick = {
                                playerQueue.value = list.map {
                                    PlayerQueueItem(buildXtreamEpisodeUrl(current.serverUrl, current.username, current.password, it), it.title)
                                }
                                playerIndex.value = index
                                playerBadge.value = "SERIES"
                            }) { Text("S${episode.season} E${episode.episodeNum} ${episode.title}") }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Highlights the selected category with a light blue fill, and the full row width is clickable.
 */
@Composable
internal fun CategoryRow(name: String, selected: Boolean, onClick: () -> Unit) {
    val background = if (selected) Color(0xFFBBDEFB) else Color.Transparent
    Text(name, Modifier.fillMaxWidth().background(background).clickable(onClick = onClick).padding(8.dp))
}
