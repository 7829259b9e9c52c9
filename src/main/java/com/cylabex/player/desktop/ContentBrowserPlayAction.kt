/*
 * Handles choosing a content item. For live channels and movies, it replaces the player queue with
 * a stream URL and name for every filtered item, points the index at the chosen item and sets a
 * badge. For series, it only records the chosen item.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState

internal class ContentBrowserPlayAction(
    private val type: IptvContentType,
    private val filteredItems: List<IptvItem>,
    private val item: IptvItem,
    private val session: XtreamSession,
    private val playerQueue: MutableState<List<PlayerQueueItem>>,
    private val playerIndex: MutableState<Int>,
    private val playerBadge: MutableState<String>,
    private val selectedSeries: MutableState<IptvItem?>
) : () -> Unit {
    override fun invoke() {
        when (type) {
            IptvContentType.LIVE -> {
                playerQueue.value = filteredItems.map { channel ->
                    PlayerQueueItem(buildXtreamStreamUrl(session.serverUrl, session.username, session.password, IptvContentType.LIVE, channel), channel.name)
                }
                // indexOfFirst gives -1 when no filtered item shares the chosen item's id, and
                // with duplicate ids the first match wins.
                playerIndex.value = filteredItems.indexOfFirst { it.id == item.id }
                playerBadge.value = "LIVE"
            }
            IptvContentType.MOVIES -> {
                playerQueue.value = filteredItems.map { movie ->
                    PlayerQueueItem(buildXtreamStreamUrl(session.serverUrl, session.username, session.password, IptvContentType.MOVIES, movie), movie.name)
                }
                playerIndex.value = filteredItems.indexOfFirst { it.id == item.id }
                playerBadge.value = "MOVIE"
            }
            // The queue, index and badge keep their previous values here.
            IptvContentType.SERIES -> { selectedSeries.value = item }
        }
    }
}
