/*
 * Hosts the app's navigation graph under a remembered NavController that survives recomposition.
 */
package space.norvotix.app

import androidx.compose.runtime.Composable
import androidx.navigation.compose.rememberNavController
import space.norvotix.app.ui.NorvoTixApp

@Composable
fun MainActivityContent() {
    val navController = rememberNavController()
    NorvoTixApp(navController)
}
