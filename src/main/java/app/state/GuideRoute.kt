package app.state

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import com.welvelia.android.gen8.sfr.R

/**
 * The top-level destinations of the main screen, in the order of the navigation bar. [graphRoute]
 * is the route of the tab's nested graph (the tab's name in lower case, which the bar compares
 * with the destination hierarchy); [route] is the route of the tab's first screen.
 */
enum class GuideRoute(
    val graphRoute: String,
    val route: String,
    @StringRes val titleId: Int,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
) {
    HOME("home", "home_screen", R.string.nav_home, Icons.Filled.Home, Icons.Outlined.Home),
    GUIDE("guide", "guide_screen", R.string.nav_guide, Icons.Filled.DateRange, Icons.Outlined.DateRange),
    REPLAY_VOD("replay_vod", "replay_vod_screen", R.string.nav_replay_vod, Icons.Filled.PlayArrow, Icons.Outlined.PlayArrow),
    SEARCH("search_graph", "search", R.string.nav_search, Icons.Filled.Search, Icons.Outlined.Search),
    MORE("more", "more_screen", R.string.nav_more, Icons.Filled.Menu, Icons.Outlined.Menu),
}

@Composable
fun gen8NavigationBarIcon(selected: Boolean, destination: GuideRoute) {
    Icon(
        imageVector = if (selected) destination.selectedIcon else destination.unselectedIcon,
        contentDescription = null,
    )
}

@Composable
fun gen8NavigationBarLabel(destination: GuideRoute, selected: Boolean) {
    Text(text = stringResource(destination.titleId), maxLines = 1)
}

@Composable
fun gen8NavigationRailIcon(selected: Boolean, destination: GuideRoute) = gen8NavigationBarIcon(selected, destination)

@Composable
fun gen8NavigationRailLabel(destination: GuideRoute, selected: Boolean) = gen8NavigationBarLabel(destination, selected)
