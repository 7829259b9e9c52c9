/*
 * Chooses between logging in and browsing through one shared session state. App seeds it from the
 * saved session file, LoginScreen fills it once the server accepts the credentials, and
 * ContentBrowser gets the same state so logging out can set it back to null. A session rebuilt
 * from disk carries only the saved expiry, so its other account fields keep their defaults until
 * something replaces them.
 */
package com.cylabex.player.desktop

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * The login form until a session is set, then the browser; a saved session opens it at once.
 */
@Composable
fun App(isFullscreen: MutableState<Boolean>) {
    // remember limits the disk read to the first composition; after that the session changes only
    // through session.value.
    val session = remember {
        mutableStateOf(loadSavedSession()?.let {
            XtreamSession(it.serverUrl, it.username, it.password, XtreamAccountInfo(expiryTimestamp = it.expiryTimestamp))
        })
    }
    val current = session.value
    if (current == null) LoginScreen(session) else ContentBrowser(current, session, isFullscreen)
}

/**
 * Each field is local remembered state, so returning to the form after logging out starts it
 * empty.
 */
@Composable
private fun LoginScreen(session: MutableState<XtreamSession?>) {
    val serverUrl = remember { mutableStateOf("") }
    val username = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val message = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    Column(Modifier.padding(24.dp).width(400.dp)) {
        Text("Log in to your IPTV server")
        TextField(serverUrl.value, { serverUrl.value = it }, label = { Text("Server URL") })
        TextField(username.value, { username.value = it }, label = { Text("Username") })
        TextField(password.value, { password.value = it }, label = { Text("Password") }, visualTransformation = PasswordVisualTransformation())
        // Blank fields stop the click here, before any request is made.
        Button(onClick = {
            if (serverUrl.value.isBlank() || username.value.isBlank() || password.value.isBlank()) {
                message.value = "Server URL, username and password are all required."
                return@Button
            }
            message.value = "Logging in..."
            scope.launch {
                // Runs in the composition's scope; validateXtreamLogin moves to the IO dispatcher
                // itself and reports failure in its result rather than throwing.
                val result = validateXtreamLogin(serverUrl.value, username.value, password.value)
                if (result.success && result.accountInfo != null) {
                    // The file is saved before the state changes, so it already holds the server's
                    // expiry when the browser appears.
                    saveSavedSession(SavedSession(serverUrl.value, username.value, password.value, result.accountInfo.expiryTimestamp))
                    session.value = XtreamSession(serverUrl.value, username.value, password.value, result.accountInfo)
                } else {
                    // This is either the refusal text or the unreachable-server text from
                    // validateXtreamLogin.
                    message.value = result.message
                }
            }
        }) { Text("Log in") }
        Text(message.value)
    }
}
