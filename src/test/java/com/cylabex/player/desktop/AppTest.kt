/*
 * Drives the whole app against XtreamStubServer, which serves stubs/catalog.json. Login, the
 * session file, the cache and browsing go through the Compose test rule, while the player runs in
 * a real window driven through its accessibility tree. Each test gets a fresh temporary home
 * folder, so its session and cache files start empty. Tests that need a session write it with
 * saveSavedSession before composing, because App reads the file only when it first composes.
 */
package com.cylabex.player.desktop

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.cylabex.player.stub.XtreamStubServer
import java.awt.KeyboardFocusManager
import java.awt.event.KeyEvent
import java.io.File
import java.nio.file.Files
import javax.accessibility.AccessibleContext
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.swing.Swing
import org.junit.After
import org.junit.Rule
import org.junit.Test

class AppTest {
    @get:Rule
    val rule = createComposeRule()
    /**
     * Its requests counter lets the empty-field test check that nothing was sent.
     */
    private val stub = XtreamStubServer(File("stubs/catalog.json"))
    private val isFullscreen = mutableStateOf(false)
    /**
     * Matches the stub's demo account; the expiry is null so tests can see the server's value
     * replace it.
     */
    private val saved = SavedSession(stub.url, "demo", "demo123", null)

    // Not restored: content loads may still save caches after a test ends, and they must not
    // reach the real home folder.
    init {
        // Runs for each test instance, and sessionFile reads user.home on every call, so each
        // test's files land in their own folder.
        System.setProperty("user.home", Files.createTempDirectory("home").toString())
    }

    @After
    fun tearDown() {
        stub.stop()
    }

    /**
     * Matches on a substring and waits up to 10 s, since loads run in coroutines and finish after
     * the action that started them.
     */
    private fun waitFor(text: String) = rule.waitUntil(10_000) {
        rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun click(text: String) {
        waitFor(text)
        rule.onNodeWithText(text).performClick()
    }

    /**
     * Saving comes first because App reads the session file only when it first composes.
     */
    private fun start(session: SavedSession? = null) {
        session?.let { saveSavedSession(it) }
        rule.setContent { App(isFullscreen) }
    }

    private fun logIn(password: String) {
        start()
        rule.onNodeWithText("Server URL").performTextInput(stub.url)
        rule.onNodeWithText("Username").performTextInput("demo")
        rule.onNodeWithText("Password").performTextInput(password)
        rule.onNodeWithText("Log in").performClick()
    }

    @Test
    fun startShowsLoginForm() {
        start()
        rule.onNodeWithText("Server URL").assertExists()
    }

    @Test
    fun loginSavesSessionWithExpiry() {
        logIn("demo123")
        waitFor("demo: Active")
        // The stub's expiry replaces the null held in saved.
        assertEquals(saved.copy(expiryTimestamp = 1893456000L), loadSavedSession())
    }

    @Test
    fun wrongPasswordIsRefusedAndNothingSaved() {
        logIn("wrong")
        waitFor("Login refused")
        // A refused login must leave the session file unwritten.
        assertNull(loadSavedSession())
    }

    @Test
    fun unreachableServerShowsMessage() {
        // Stopping the stub first makes the connection fail, which reaches the catch branch of
        // validateXtreamLogin.
        stub.stop()
        logIn("demo123")
        waitFor("Cannot reach the server")
    }

    @Test
    fun emptyFieldMakesNoRequest() {
        logIn("")
        waitFor("are all required")
        assertEquals(0, stub.requests.get())
    }

    @Test
    fun savedSessionShowsAtOnceThenTakesServerExpiry() {
        // The old expiry of 1000 shows that the browser comes from disk at once, before the server
        // replies.
        start(saved.copy(expiryTimestamp = 1000L))
        rule.onNodeWithText("Log out").assertExists()
        waitFor("demo: Active")
        // The server's expiry is expected to be written back to the file.
        assertEquals(1893456000L, loadSavedSession()?.expiryTimestamp)
    }

    @Test
    fun logOutDeletesSession() {
        start(saved)
        click("Log out")
        rule.onNodeWithText("Server URL").assertExists()
        assertNull(loadSavedSession())
    }

    @Test
    fun contentIsCachedAndStillShownWhenServerIsGone() {
        val shown = mutableStateOf(true)
        saveSavedSession(saved)
        // shown lets the test remove App and add it again, which drops its remembered state and
        // restarts its effects.
        rule.setContent { if (shown.value) App(isFullscreen) }
        waitFor("News One")
        // SERIES is the last type fetched and saved, so its cache means all three types are on
        // disk.
        rule.waitUntil(10_000) { loadCachedXtreamContent(stub.url, "demo", IptvContentType.SERIES) != null }
        assertEquals(3, loadCachedXtreamContent(stub.url, "demo", IptvContentType.LIVE)?.items?.size)
        // With the stub stopped, the recreated browser shows the cache while its fetches fail into
        // the message.
        stub.stop()
        shown.value = false
        rule.waitForIdle()
        shown.value = true
        waitFor("showing cached data")
        rule.onNodeWithText("News One").assertExists()
    }

    @Test
    fun categoryShowsOnlyItsItems() {
        start(saved)
        // Clicking the category narrows the grid to that category's items.
        click("Sports")
        rule.onNodeWithText("News One").assertDoesNotExist()
        rule.onNodeWithText("Sports Live").assertExists()
    }

    /**
     * The player's SwingPanel needs a real window: these run the app in one and press its controls
     * through the window's accessibility tree.
     */
    private fun inWindow(steps: ComposeWindow.() -> Unit) {
        saveSavedSession(saved)
        // The window is built and shown on the Swing thread.
        val window = runBlocking(Dispatchers.Swing) {
            ComposeWindow().apply { setContent { App(isFullscreen) }; setSize(1000, 700); isVisible = true }
        }
        // finally disposes the window even when a step fails.
        try { window.steps() } finally { runBlocking(Dispatchers.Swing) { window.dispose() } }
    }

    /**
     * Searches depth-first for the first node whose accessible name contains text.
     */
    private fun find(context: AccessibleContext, text: String): AccessibleContext? =
        if (context.accessibleName?.contains(text) == true) context
        else (0 until context.accessibleChildrenCount).firstNotNullOfOrNull { index ->
            context.getAccessibleChild(index)?.accessibleContext?.let { find(it, text) }
        }

    /**
     * Polls every 100 ms for up to 15 s. With action false it only waits for the text; otherwise
     * it performs the node's first accessible action, acting as a click.
     */
    private fun ComposeWindow.press(text: String, action: Boolean = true) {
        val deadline = System.currentTimeMillis() + 15_000
        while (runBlocking(Dispatchers.Swing) {
                find(accessibleContext, text)?.also { if (action) it.accessibleAction.doAccessibleAction(0) }
            } == null) {
            check(System.currentTimeMillis() < deadline) { "no \"$text\" in the window" }
            Thread.sleep(100)
        }
    }

    @Test
    fun seriesEpisodePlaysWithEpisodesAsQueue() = inWindow {
        press("Series")
        press("Harbour Lights")
        press("S1 E2 The Keeper")
        // The badge and the 2/2 position show that the queue is the series' episode list.
        press("[SERIES] The Keeper  2/2", false)
        press("Pause", false)
    }

    @Test
    fun nextAndPreviousStepThroughQueue() = inWindow {
        press("Movies")
        press("The Long Road")
        press("Next")
        // Next moves to the second of three movies, and Previous goes back to the first.
        press("[MOVIE] Quiet Harbour  2/3", false)
        press("Previous")
        press("[MOVIE] The Long Road  1/3", false)
        // Close returns to the browser, whose Log out button the next step waits for.
        press("Close")
        press("Log out", false)
    }

    @Test
    fun escapeLeavesFullscreen() = inWindow {
        press("News Two")
        press("Fullscreen")
        assertTrue(isFullscreen.value)
        val escape = KeyEvent(this, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)
        // Dispatched on the Swing thread through the focus manager, where the player's key
        // dispatcher sees it; runBlocking waits, so the flag can be checked right after.
        runBlocking(Dispatchers.Swing) { KeyboardFocusManager.getCurrentKeyboardFocusManager().dispatchEvent(escape) }
        assertFalse(isFullscreen.value)
    }
}
