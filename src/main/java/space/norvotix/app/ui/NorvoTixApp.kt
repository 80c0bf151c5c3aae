/*
 * Applies the app theme and wraps the navigation content in an outer Scaffold. Its bottom bar
 * follows the same route and orientation rule as the inner screen content: it is shown on tablets
 * and hidden on phones showing "watch" in landscape.
 */
package space.norvotix.app.ui

import android.content.res.Configuration
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import space.norvotix.app.ui.theme.NorvoTixTheme

@Composable
fun NorvoTixApp(navController: NavHostController) {
    val navBackStackEntry = navController.currentBackStackEntryAsState().value
    val currentRoute = navBackStackEntry?.destination?.route

    val configuration = LocalConfiguration.current
    val isGuardaciLandscape = currentRoute == "watch" && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val context = LocalContext.current
    NorvoTixTheme {
        Scaffold(
            bottomBar = {
                if (!isTablet(context) && !isGuardaciLandscape || isTablet(context)) {
                    BottomNavBar(navController)
                }
            }
        ) {
            MainScreenContent(navController)
        }
    }
}
