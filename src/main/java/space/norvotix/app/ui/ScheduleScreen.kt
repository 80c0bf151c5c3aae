/*
 * Embeds the schedule web page in a full-size WebView, which AndroidView's factory creates once.
 */
package space.norvotix.app.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

@Composable
fun ScheduleScreen() {
    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            WebView(ctx).apply {
                // With a plain WebViewClient set, links open inside this view rather than being
                // handed to another app.
                webViewClient = WebViewClient()
                settings.javaScriptEnabled = true
                loadUrl("https://sampleradio.example/palinsesto")
            }
        }
    )
}
