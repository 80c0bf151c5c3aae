/*
 * Shows the contact page: a heading and a single button for the email link.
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
fun ContactScreen() {
    Column(
        modifier = Modifier.padding(16.dp)
    ) {
        Text("Contattaci", style = MaterialTheme.typography.headlineMedium)

        // The activity test expects a tap here to start a view intent for this mailto address with
        // the new-task flag set.
        SocialButton("Email", "mailto:info@sampleradio.example", 0xFF455A64)
    }
}
