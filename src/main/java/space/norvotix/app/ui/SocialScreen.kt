/*
 * Shows a padded vertical list with an Italian heading and five SocialButtons. Each button pairs a
 * label, a profile URL and a packed colour.
 */
package space.norvotix.app.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun SocialScreen() {
    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        Text("Seguici sui social", style = MaterialTheme.typography.headlineMedium)

        // Each colour literal is 0xAARRGGBB with alpha FF, so 0xFF0866FF is fully opaque with red
        // 08, green 66 and blue FF.
        SocialButton("Facebook", "https://www.facebook.com/sampleradiofm", 0xFF0866FF)
        SocialButton("Instagram", "https://www.instagram.com/sampleradio", 0xFFE1306C)
        SocialButton("YouTube", "https://www.youtube.com/@sampleradio", 0xFFFF0033)
        SocialButton("Twitch", "https://www.twitch.tv/sampleradio2", 0xFFA970FF)
        SocialButton("TikTok", "https://www.tiktok.com/@sampleradio", 0xFFFE2C55)
    }
}
