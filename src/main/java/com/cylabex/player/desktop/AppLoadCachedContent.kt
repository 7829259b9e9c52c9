/*
 * Fills three Compose states with the cached live, movie and series data for one session's server
 * and user, as a suspend function object.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState

internal class AppLoadCachedContent(
    private val current: XtreamSession,
    private val liveData: MutableState<CachedIptvData?>,
    private val movieData: MutableState<CachedIptvData?>,
    private val seriesData: MutableState<CachedIptvData?>
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The loads run one after another, so each state is set before the next load starts.
        liveData.value = loadCachedXtreamContent(current.serverUrl, current.username, IptvContentType.LIVE)
        movieData.value = loadCachedXtreamContent(current.serverUrl, current.username, IptvContentType.MOVIES)
        seriesData.value = loadCachedXtreamContent(current.serverUrl, current.username, IptvContentType.SERIES)
    }
}
