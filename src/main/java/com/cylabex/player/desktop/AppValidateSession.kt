/*
 * Rechecks a stored Xtream login with the server and, when it succeeds with account info,
 * publishes the refreshed session and saves it with its expiry timestamp.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.MutableState

internal class AppValidateSession(
    private val current: XtreamSession,
    private val session: MutableState<XtreamSession?>
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Revalidation failures are ignored; the current session stays as it is.
        val result = try {
            validateXtreamLogin(current.serverUrl, current.username, current.password)
        } catch (_: Exception) {
            return
        }
        try {
            // The session state is set before the save, so if saving throws, the state keeps the
            // new account info and the error is swallowed.
            if (result.success && result.accountInfo != null) {
                session.value = current.copy(accountInfo = result.accountInfo)
                saveSavedSession(SavedSession(current.serverUrl, current.username, current.password, result.accountInfo.expiryTimestamp))
            }
        } catch (_: Exception) {}
    }
}
