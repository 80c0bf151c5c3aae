/*
 * Shows a full-screen web player and hides the system bars on phones held in landscape. The
 * orientation from LocalConfiguration and the result of isTablet(context) combine into one flag
 * that keys a LaunchedEffect, so the window mode is reapplied only when that flag flips. The
 * WebView is created once in the AndroidView factory and loads the fixed player URL.
 */
package space.norvotix.app.ui

import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

@Composable
fun WatchScreen() {
    val configuration = LocalConfiguration.current
    val context = LocalContext.current
    val activity = LocalActivity.current
    val window = activity?.window
    // Only landscape counts as fullscreen here, so portrait or an undefined orientation leaves the
    // bars shown.
    val isFullscreen = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val view = LocalView.current

    // Phones in landscape go immersive; tablets keep the system bars.
    LaunchedEffect(!isTablet(context) && isFullscreen) {
        // With no activity there is no window, so the effect does nothing and the bars keep their
        // current state.
        window?.let {
            val controller = WindowInsetsControllerCompat(it, it.decorView)
            if (!isTablet(context) && isFullscreen) {
                controller.hide(WindowInsetsCompat.Type.systemBars())
                // A swipe brings the bars back only briefly, and they hide again without this
                // effect running again.
                controller.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

                // With decor fitting turned off, content draws under the space the bars used, so
                // the player fills the whole display.
                WindowCompat.setDecorFitsSystemWindows(it, false)
                view.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
            } else {
                // This branch also undoes the immersive flags when the key turns false, for
                // example when the phone rotates back to portrait.
                controller.show(WindowInsetsCompat.Type.systemBars())
                WindowCompat.setDecorFitsSystemWindows(it, true)
                view.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            }
        }
    }

    val playerUrl = "https://sampleradio.example/player_fs"

    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { ctx ->
            WebView(ctx).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                WebView.setWebContentsDebuggingEnabled(false)

                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to another app.
                webViewClient = WebViewClient()
                settings.apply {
                    javaScriptEnabled = true
                    domStorageEnabled = true
                    loadWithOverviewMode = true
                    useWideViewPort = true
                    builtInZoomControls = false
                    displayZoomControls = false
                    allowFileAccess = true
                    cacheMode = WebSettings.LOAD_DEFAULT
                }

                loadUrl(playerUrl)
            }
        },
        update = { webView ->
            webView.loadUrl(playerUrl)
        }
    )
}
