/*
 * Runs a background media library service that owns one ExoPlayer wrapped in a library session,
 * which connected controllers obtain through onGetSession. The player and session are built
 * together in onCreate and released together in onDestroy. Browsing goes through the callback: the
 * root is one browsable, non-playable node whose children are two playable radio stream items.
 * When a controller adds items, the callback maps their media IDs back to full stream items with
 * URIs and starts playback of the first match.
 */
package space.norvotix.app

import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.session.LibraryResult
import androidx.media3.session.MediaLibraryService
import androidx.media3.session.MediaSession
import com.google.common.collect.ImmutableList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class RadioMediaService : MediaLibraryService() {

    /**
     * Null before onCreate and after onDestroy, and onGetSession hands out whatever is stored
     * here, so a null value means controllers get no session.
     */
    var mediaLibrarySession: MediaLibrarySession? = null

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaLibrarySession? {
        return mediaLibrarySession
    }

    override fun onCreate() {
        super.onCreate()
        // The data source factory built from this context lets the player read the remote stream
        // URIs that the items carry.
        val player = ExoPlayer.Builder(this)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(this)))
            .build()

        // The callback is read here even though it is declared further down, because property
        // initializers run in the constructor, before the system calls onCreate, so it is already
        // set.
        mediaLibrarySession = MediaLibrarySession.Builder(this, player, callback)
            .setId("norvotix_session")
            .build()
    }

    override fun onDestroy() {
        // The player is released before the session that wraps it, and the field is cleared so a
        // later onGetSession returns null rather than a released session.
        mediaLibrarySession?.run {
            player.release()
            release()
            mediaLibrarySession = null
        }
        super.onDestroy()
    }

    /**
     * The builder in onCreate receives this object, so reassigning the property afterwards does
     * not change the callback of an already built session.
     */
    var callback: MediaLibrarySession.Callback = object : MediaLibrarySession.Callback {
        override fun onGetLibraryRoot(
            session: MediaLibrarySession,
            controller: MediaSession.ControllerInfo,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<MediaItem>> {
            // The root node is browsable but not playable, so clients list its children instead of
            // trying to play it.
            val rootItem = MediaItem.Builder()
                .setMediaId("eh_root")
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle("NorvoTix")
                        .setIsBrowsable(true)
                        .setIsPlayable(false)
                        .build()
                )
                .build()
            return Futures.immediateFuture(LibraryResult.ofItem(rootItem, null))
        }

        // parentId, page and pageSize are not read, so every request, for the root or any other
        // ID, receives the same two stations in a single page.
        override fun onGetChildren(
            session: MediaLibrarySession,
            controller: MediaSession.ControllerInfo,
            parentId: String,
            page: Int,
            pageSize: Int,
            params: MediaLibraryService.LibraryParams?
        ): ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> {
            // These IDs must stay in step with the branches in onAddMediaItems, which rebuilds the
            // same items from the ID alone.
            val radioItem = MediaItem.Builder()
                .setMediaId("eh_stream")
                .setUri("https://listen.station.example/radio")
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle("NorvoTix Radio")
                        .setArtist("Il tuo punto di riferimento per la musica rilassante!")
                        .setIsPlayable(true)
                        .setIsBrowsable(false)
                        .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                        .setArtworkUri(Uri.parse("https://www.station.example/logo.png"))
                        .build()
                )
                .build()


            val hitsItem = MediaItem.Builder()
                .setMediaId("eh_hits_stream")
                .setUri("https://listen.station.example/hits")
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle("NorvoTix Hits")
                        .setArtist("Le hit migliori scelte da NorvoTix!")
                        .setIsPlayable(true)
                        .setIsBrowsable(false)
                        .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                        .setArtworkUri(Uri.parse("https://www.station.example/img/logo_hits.png"))
                        .build()
                )
                .build()

            val items = ImmutableList.of(radioItem, hitsItem)
            return Futures.immediateFuture(LibraryResult.ofItemList(items, null))
        }

        // Risolve gli ID richiesti negli stream riproducibili e avvia il primo
        override fun onAddMediaItems(
            mediaSession: MediaSession,
            controller: MediaSession.ControllerInfo,
            mediaItems: List<MediaItem>
        ): ListenableFuture<List<MediaItem>> {
            // Controllers may send items holding only a media ID, so each known ID is rebuilt with
            // its URI and metadata. Unknown IDs map to null and are dropped, so a request for
            // "eh_hits_stream" and "other" yields one item.
            val resolvedItems = mediaItems.mapNotNull {
                when (it.mediaId) {
                    "eh_stream" -> {
                        MediaItem.Builder()
                            .setMediaId("eh_stream")
                            .setUri("https://listen.station.example/radio")
                            .setMediaMetadata(
                                MediaMetadata.Builder()
                                    .setTitle("NorvoTix Radio")
                                    .setArtist("Il tuo punto di riferimento per la musica rilassante!")
                                    .setIsPlayable(true)
                                    .setIsBrowsable(false)
                                    .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                                    .setArtworkUri(Uri.parse("https://www.station.example/logo.png"))
                                    .build()
                            )
                            .build()
                    }
                    "eh_hits_stream" -> {
                        MediaItem.Builder()
                            .setMediaId("eh_hits_stream")
                            .setUri("https://listen.station.example/hits")
                            .setMediaMetadata(
                                MediaMetadata.Builder()
                                    .setTitle("NorvoTix Hits")
                                    .setArtist("Le hit migliori scelte da NorvoTix!")
                                    .setIsPlayable(true)
                                    .setIsBrowsable(false)
                                    .setMediaType(MediaMetadata.MEDIA_TYPE_RADIO_STATION)
                                    .setArtworkUri(Uri.parse("https://www.station.example/img/logo_hits.png"))
                                    .build()
                            )
                            .build()
                    }
                    else -> null
                }
            }

            // When no ID is recognised, the player is left untouched and an empty list is
            // returned.
            if (resolvedItems.isNotEmpty()) {
                val player = mediaSession.player
                // Only the first resolved item is set, replacing whatever the player held, and it
                // is then prepared and started at once.
                player.setMediaItem(resolvedItems.first())
                player.prepare()
                player.play()
            }
            // The full resolved list, not just the item being played, goes back to the session as
            // the result.
            return Futures.immediateFuture(resolvedItems)
        }
    }
}
