/*
 * Holds one tab's route, icon and label for the bottom bar.
 */
package space.norvotix.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val route: String,
    val icon: ImageVector,
    val label: String
)
