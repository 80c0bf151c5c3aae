/*
 * Unit tests for RadioMediaService under Robolectric. Each test creates the service, takes its
 * library session and a test-only controller identity, and calls the session callback directly.
 * The checks cover browsing, adding items, the session's lifetime and the manifest entries that
 * expose the service.
 */
package space.norvotix.app

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

@RunWith(AndroidJUnit4::class)
class RadioMediaServiceTest {
    /**
     * These are field initialisers, so JUnit gives each test a fresh service and session.
     */
    private val controller = Robolectric.buildService(RadioMediaService::class.java).create()
    private val service = controller.get()
    private val session = service.mediaLibrarySession!!
    private val browser = MediaSession.ControllerInfo.createTestOnlyControllerInfo(
        "space.norvotix.app", 0, 0, 0, 0, false, Bundle.EMPTY
    )

    @After
    fun destroy() {
        // Skipped when a test has already destroyed the service, which nulls the session, so
        // destroy never runs twice.
        if (service.mediaLibrarySession != null) controller.destroy()
    }

    /**
     * Returns the ids the callback resolved, in order, which lets tests see that unknown ids were
     * dropped.
     */
    private fun add(vararg ids: String) = service.callback.onAddMediaItems(
        session, browser, ids.map { MediaItem.Builder().setMediaId(it).build() }
    ).get().map { it.mediaId }

    @Test
    fun browsingGivesTheRootThenBothStations() {
        val root = service.callback.onGetLibraryRoot(session, browser, null).get().value!!
        assertEquals("eh_root", root.mediaId)
        assertTrue(root.mediaMetadata.isBrowsable!!)
        assertFalse(root.mediaMetadata.isPlayable!!)

        // Page 0 with a page size of 10 is enough to hold both stations.
        val children = service.callback.onGetChildren(session, browser, root.mediaId, 0, 10, null).get().value!!
        assertEquals(listOf("eh_stream", "eh_hits_stream"), children.map { it.mediaId })
        assertEquals(listOf("NorvoTix Radio", "NorvoTix Hits"), children.map { it.mediaMetadata.title.toString() })
        assertEquals(
            listOf("https://listen.station.example/radio", "https://listen.station.example/hits"),
            children.map { it.localConfiguration!!.uri.toString() }
        )
        assertTrue(children.all { it.mediaMetadata.isPlayable!! && !it.mediaMetadata.isBrowsable!! })
    }

    @Test
    fun addingResolvesKnownIdsAndPlaysTheFirst() {
        // An id the service does not know yields an empty list and leaves the player with no
        // items.
        assertEquals(emptyList<String>(), add("unknown"))
        assertEquals(0, session.player.mediaItemCount)

        assertEquals(listOf("eh_stream"), add("unknown", "eh_stream"))
        // The given order is kept, and the first resolved item becomes the current item and starts
        // playing.
        assertEquals(listOf("eh_hits_stream", "eh_stream"), add("eh_hits_stream", "eh_stream"))
        val playing = session.player.currentMediaItem!!
        assertEquals("eh_hits_stream", playing.mediaId)
        assertEquals("https://listen.station.example/hits", playing.localConfiguration!!.uri.toString())
        assertTrue(session.player.playWhenReady)
    }

    @Test
    fun theSessionLivesFromCreateToDestroyAndTheManifestDeclaresTheService() {
        assertEquals("norvotix_session", service.onGetSession(browser)!!.id)
        controller.destroy()
        assertNull(service.mediaLibrarySession)

        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Both the media3 library interface and the older platform browse action must resolve to
        // this service alone, and it must be exported so other apps can bind to it.
        for (action in listOf(MediaLibraryService.SERVICE_INTERFACE, "android.media.browse.MediaBrowserService")) {
            val found = context.packageManager.queryIntentServices(Intent(action).setPackage(context.packageName), 0)
            assertEquals(listOf(RadioMediaService::class.java.name), found.map { it.serviceInfo.name })
            assertTrue(found[0].serviceInfo.exported)
        }
    }
}
