/*
 * Lists the stations offered by RadioMediaService and plays the one tapped. A LaunchedEffect
 * connects a MediaBrowser to the service, reads the library root and then its children into
 * Compose state, and holds the connection until the composable leaves. Each button sends only the
 * station's id through that browser and leaves the service to resolve the stream.
 */
package space.norvotix.app.ui

import android.content.ComponentName
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.concurrent.futures.await
import androidx.media3.common.MediaItem
import androidx.media3.session.MediaBrowser
import androidx.media3.session.SessionToken
import kotlinx.coroutines.awaitCancellation
import space.norvotix.app.RadioMediaService

@Composable
fun HomeScreen() {
    val context = LocalContext.current
    // Stays null until the connection completes, so a tap made before then does nothing because of
    // the safe call.
    var browser by remember { mutableStateOf<MediaBrowser?>(null) }
    var stations by remember { mutableStateOf<List<MediaItem>>(emptyList()) }

    // Connected while Home is shown; leaving Home cancels the effect and releases the browser.
    LaunchedEffect(Unit) {
        val token = SessionToken(context, ComponentName(context, RadioMediaService::class.java))
        val future = MediaBrowser.Builder(context, token).buildAsync()
        try {
            val connected = future.await()
            browser = connected
            val root = connected.getLibraryRoot(null).await().value
            if (root != null) {
                // Asks for every child in one page (offset 0, page size Int.MAX_VALUE); a null
                // result keeps the list empty.
                stations = connected.getChildren(root.mediaId, 0, Int.MAX_VALUE, null).await().value.orEmpty()
            }
            // Suspends here, so the finally block runs only on cancellation and the browser stays
            // connected while Home is composed.
            awaitCancellation()
        } finally {
            // This also covers a cancellation while the build is still pending, so no connection
            // outlives the effect.
            MediaBrowser.releaseFuture(future)
        }
    }

    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        stations.forEach { station ->
            Button(
                // The service resolves the id to its stream and starts playing it.
                onClick = { browser?.setMediaItem(MediaItem.Builder().setMediaId(station.mediaId).build()) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp)
            ) {
                Column(modifier = Modifier.fillMaxWidth()) {
                    Text(station.mediaMetadata.title.toString())
                    Text(station.mediaMetadata.artist.toString(), style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
