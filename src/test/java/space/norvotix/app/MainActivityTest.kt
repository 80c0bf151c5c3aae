/*
 * Robolectric UI tests for MainActivity. RadioServiceRule binds the radio service first, and then
 * the compose rule launches the activity. Helpers find tabs by label, locate the WebView in the
 * view tree, read its last loaded URL through its shadow, check the next started activity and
 * press back. The tests cover tab switching and back navigation, station playback from Home, the
 * phone-landscape and tablet layouts, and the external links.
 */
package space.norvotix.app

import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The WebView that the current screen shows, or null. */
private fun findWebView(view: View): WebView? = when (view) {
    is WebView -> view
    is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
    else -> null
}

@RunWith(AndroidJUnit4::class)
class MainActivityTest {
    /**
     * Order 0 makes the service bindable before Home tries to connect to it.
     */
    @get:Rule(order = 0)
    val radio = RadioServiceRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Matches only nodes whose semantics role is Tab, which separates bar items from screen text
     * that has the same label.
     */
    private val isTab = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)

    // A selected item shows its label as text instead of its icon's description. Both bars match:
    // they lie at the same place, and the first is taken.
    private fun tab(label: String) = compose.onAllNodes((hasText(label) or hasContentDescription(label)) and isTab)[0]

    /**
     * Waits for idle first so that the AndroidView has been created before the tree is searched;
     * the !! makes a missing WebView fail the test.
     */
    private fun shownWebView(): WebView {
        compose.waitForIdle()
        return findWebView(compose.activity.window.decorView)!!
    }

    /**
     * Robolectric's shadow records the last URL passed to loadUrl.
     */
    private fun shownUrl() = shadowOf(shownWebView()).lastLoadedUrl

    /**
     * Consumes the next activity the app started and checks that it is a view intent for the URL,
     * launched with the new-task flag.
     */
    private fun assertOpens(url: String) {
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
        assertNotEquals(0, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    /**
     * Goes through the back dispatcher, as the system back button would, then waits for navigation
     * to settle before any assertion.
     */
    private fun back() {
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    @Test
    fun startsOnHomeWithTheFiveTabs() {
        compose.onNodeWithText("NorvoTix Radio").assertIsDisplayed()
        listOf("Home", "Guardaci", "Palinsesto", "Social", "Contattaci").forEach { tab(it).assertIsDisplayed() }
    }

    @Test
    fun theBarSwitchesScreensAndBackReturnsHome() {
        val screens = listOf<Pair<String, () -> Unit>>(
            "Guardaci" to { assertEquals("https://sampleradio.example/player_fs", shownUrl()) },
            "Palinsesto" to { assertEquals("https://sampleradio.example/palinsesto", shownUrl()) },
            "Social" to { compose.onNodeWithText("Seguici sui social").assertIsDisplayed() },
            "Contattaci" to { compose.onNodeWithText("Email").assertIsDisplayed() }
        )
        // Each pair holds a tab label and the check that its screen is shown, which runs after the
        // double tap.
        for ((label, showsItsScreen) in screens) {
            tab(label).performClick()
            // Tapping the current tab again must not stack a second entry.
            tab(label).performClick()
            tab(label).assertIsSelected()
            showsItsScreen()
        }
        // After four tabs, one back press returns straight to Home, so the visited tabs were not
        // kept as a stack.
        back()
        compose.onNodeWithText("NorvoTix Radio").assertIsDisplayed()
    }

    @Test
    fun homePlaysTheTappedStationAndReleasesTheBrowserWhenLeft() {
        compose.onNodeWithText("NorvoTix Radio").assertIsDisplayed()
        compose.onNodeWithText("Le hit migliori scelte da NorvoTix!").assertIsDisplayed()
        compose.onNodeWithText("NorvoTix Hits").performClick()
        compose.waitForIdle()

        // The rule's service is the one Home bound to, so its session's player holds what the tap
        // set.
        val session = radio.service.mediaLibrarySession!!
        val item = session.player.currentMediaItem!!
        assertEquals("eh_hits_stream", item.mediaId)
        assertEquals("https://listen.station.example/hits", item.localConfiguration!!.uri.toString())
        assertTrue(session.player.playWhenReady)

        // Counts controllers before leaving Home; switching tabs must drop exactly one, the Home
        // browser.
        val connected = session.connectedControllers.size
        tab("Social").performClick()
        compose.waitForIdle()
        assertEquals(connected - 1, session.connectedControllers.size)
    }

    @Test
    @Config(qualifiers = "land")
    fun watchOnAPhoneInLandscapeGoesFullscreenAndOtherTabsLockPortrait() {
        tab("Guardaci").performClick()
        val webView = shownWebView()
        assertEquals("https://sampleradio.example/player_fs", shadowOf(webView).lastLoadedUrl)
        assertTrue(webView.settings.javaScriptEnabled)
        assertTrue(webView.settings.domStorageEnabled)
        // No tab nodes at all: on a phone in landscape the player screen hides the bar.
        compose.onAllNodes(isTab).assertCountEquals(0)
        val composeView = compose.activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        // The compose view's first child must have requested the fullscreen system UI flag.
        assertNotEquals(0, composeView.getChildAt(0).systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, compose.activity.requestedOrientation)

        // Leaving the player with back turns the lock on, so the other tabs are held in portrait.
        back()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, compose.activity.requestedOrientation)
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    fun aTabletKeepsTheBarAndIsNeverLocked() {
        // The loop ends on Home, so every screen, Home included, is checked for a visible bar and
        // no portrait lock.
        for (label in listOf("Guardaci", "Palinsesto", "Social", "Contattaci", "Home")) {
            tab(label).performClick()
            tab("Home").assertIsDisplayed()
            assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, compose.activity.requestedOrientation)
        }
    }

    @Test
    fun scheduleShowsTheSchedulePage() {
        tab("Palinsesto").performClick()
        assertEquals("https://sampleradio.example/palinsesto", shownUrl())
        assertTrue(shownWebView().settings.javaScriptEnabled)
        assertNotNull(shadowOf(shownWebView()).webViewClient)
    }

    @Test
    fun socialButtonsOpenTheirPages() {
        tab("Social").performClick()
        mapOf(
            "Facebook" to "https://www.facebook.com/sampleradiofm",
            "Instagram" to "https://www.instagram.com/sampleradio",
            "YouTube" to "https://www.youtube.com/@sampleradio",
            "Twitch" to "https://www.twitch.tv/sampleradio2",
            "TikTok" to "https://www.tiktok.com/@sampleradio"
        ).forEach { (label, url) ->
            compose.onNodeWithText(label).performClick()
            assertOpens(url)
        }
    }

    @Test
    fun contactShowsItsHeadingAndOpensTheEmail() {
        tab("Contattaci").performClick()
        // The heading shares its text with the tab, so tab nodes are excluded to find the screen's
        // own heading.
        compose.onNode(hasText("Contattaci") and !isTab).assertIsDisplayed()
        compose.onNodeWithText("Email").performClick()
        assertOpens("mailto:info@sampleradio.example")
    }
}
