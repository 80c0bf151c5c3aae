/*
 * Hosts five routed screens in a Scaffold and ties screen orientation and bottom bar visibility to
 * the current route. The route is read from the back stack as state, so the orientation effect and
 * the bar condition are recomputed after each navigation.
 */
package space.norvotix.app.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState

/**
 * The smallest width in dp does not change with rotation, so a phone at 411dp gives false in
 * either orientation, and 600 or more gives true.
 */
fun isTablet(context: Context): Boolean {
    return context.resources.configuration.smallestScreenWidthDp >= 600
}

@Composable
fun MainScreenContent(navController: NavHostController) {
    val navBackStackEntry = navController.currentBackStackEntryAsState().value
    val currentRoute = navBackStackEntry?.destination?.route

    val configuration = LocalConfiguration.current
    // True only while "watch" is shown in landscape.
    val isGuardaciLandscape = currentRoute == "watch" && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    val context = LocalContext.current
    val activity: Activity? = LocalActivity.current
    // Keyed on the route, so it runs once per route change and not on every recomposition. A null
    // activity makes it a no-op, and tablets away from "watch" keep whatever orientation was
    // requested before.
    LaunchedEffect(currentRoute) {
        if (currentRoute == "watch") {
            // Разрешаем свободное вращение вне зависимости от устройства
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            if (!isTablet(context)) {
                // На мобильных телефонах принудительно фиксируем вертикальную ориентацию
                activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    Scaffold(
        bottomBar = {
            if (!isTablet(context) && !isGuardaciLandscape || isTablet(context)) {
                BottomNavBar(navController)
            }
        }
    ) { innerPadding ->
        NavHost(
            navController = navController,
            startDestination = "home",
            modifier = Modifier.padding(innerPadding)
        ) {
            // The start destination "home" must match one of these route strings.
            composable("home") { HomeScreen() }
            composable("watch") { WatchScreen() }
            composable("schedule") { ScheduleScreen() }
            composable("contact") { ContactScreen() }
            composable("social") { SocialScreen() }
        }
    }
}
