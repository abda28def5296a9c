/*
 * Registers the search screen in the navigation graph and navigates to it. Both functions use
 * GuideRoute.SEARCH.route, so navigateToSearch only reaches SearchScreen once addSearchScreen has
 * been called on the graph being navigated.
 */
package search2

import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import app.state.GuideRoute
import com.dalrera.android.tv.gen8.model.Content

fun NavController.navigateToSearch(navOptions: NavOptions?) {
    this.navigate(
        GuideRoute.SEARCH.route, navOptions
    )
}

/**
 * The opt-in is required because WindowSizeClass belongs to an experimental Material3 API.
 */
@OptIn(ExperimentalMaterial3WindowSizeClassApi::class)
fun NavGraphBuilder.addSearchScreen(
    windowSizeClass: WindowSizeClass,
    onContentClick: (ContentReactiveMediaWrapper<Content>) -> Unit
) {
    this.composable(GuideRoute.SEARCH.route) {
        SearchScreen(windowSizeClass, onContentClick)
    }
}
