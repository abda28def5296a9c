package app.home

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import app.state.GuideRoute

/**
 * Targets the graph route rather than the screen route, so the graph's start destination opens.
 */
fun NavController.navigateHome(navOptions: NavOptions) = navigate(GuideRoute.HOME.graphRoute, navOptions)

fun NavGraphBuilder.homeGraph(
    windowSizeClass: WindowSizeClass,
    onOnfyContentClick: (animationItem: AnimationItem, animationSubItem: AnimationSubItem?) -> Unit,
    onContentClick: (menuItem: MenuItem) -> Unit,
    onShowMoreClick: (animationItem: AnimationItem, animationSubItem: AnimationSubItem?, menuSubItem: MenuSubItem) -> Unit,
    nestedGraphs: NavGraphBuilder.() -> Unit,
) {
    // The graph and its start screen need distinct routes. Destinations added by nestedGraphs
    // belong to this graph and share its back stack.
    navigation(
        route = GuideRoute.HOME.graphRoute,
        startDestination = GuideRoute.HOME.route
    ) {
        composable(
            route = GuideRoute.HOME.route,
        ) {
            HomeScreen(
                windowSizeClass = windowSizeClass,
                onOnfyContentClick = onOnfyContentClick,
                onContentClick = onContentClick,
                onShowMoreClick = onShowMoreClick,
            )
        }
        // Additional nested graphs
        nestedGraphs()
    }
}
