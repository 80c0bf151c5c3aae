/*
 * Draws a bottom navigation bar with five fixed tabs and highlights the one whose route matches
 * the current back stack entry. The route is read from the NavHostController as observed state, so
 * any navigation recomposes the bar, and taps navigate through the same controller. The selected
 * icon grows and takes the primary color, and only its label shows.
 */
package space.norvotix.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Public
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState

@Composable
fun BottomNavBar(navController: NavHostController) {
    // Each route string must match a destination route in the nav graph, or the tab can never be
    // selected and navigating to it fails.
    val items = listOf(
        BottomNavItem("home", Icons.Filled.Home, "Home"),
        BottomNavItem("watch", Icons.Filled.VideoLibrary, "Guardaci"),
        BottomNavItem("schedule", Icons.Filled.Schedule, "Palinsesto"),
        BottomNavItem("social", Icons.Filled.Public, "Social"),
        BottomNavItem("contact", Icons.Filled.Email, "Contattaci") // Usamos un icono de correo electrónico para Contattaci
    )
    // Null when the back stack is empty, so no tab is selected; a route declared with arguments
    // would not equal these plain route strings.
    val currentDestination = navController.currentBackStackEntryAsState().value?.destination?.route

    NavigationBar(tonalElevation = 8.dp) {
        items.forEach { item ->
            val isSelected = currentDestination == item.route
            NavigationBarItem(
                selected = isSelected,
                onClick = {
                    navController.navigate(item.route) {
                        // Pops back to the graph's start destination before pushing, so switching
                        // tabs never piles up history and Back returns to the start.
                        popUpTo(navController.graph.startDestinationId)
                        // Tapping the tab already on top reuses that entry instead of adding a
                        // copy.
                        launchSingleTop = true
                    }
                },
                icon = {
                    val scale by animateFloatAsState(if (isSelected) 1.3f else 1.0f, label = "ScaleAnimation")
                    val color by animateColorAsState(
                        if (isSelected) MaterialTheme.colorScheme.primary else Color.Gray,
                        label = "ColorAnimation"
                    )
                    Icon(item.icon, contentDescription = item.label, modifier = Modifier.scale(scale), tint = color)
                },
                label = {
                    AnimatedVisibility(visible = isSelected) {
                        // Expands in only while this tab is selected.
                        Text(text = item.label)
                    }
                },
                alwaysShowLabel = false
            )
        }
    }
}
