/*
 * Registers the home destination inside its own nested navigation graph and lets a NavController
 * reach it. Callers navigate to the graph route, which opens the graph's start destination, the
 * home screen. The click callbacks given to homeGraph pass unchanged into HomeScreen.
 */
package app.home

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import app.state.GuideRoute
import app.content.LayoutType
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

/**
 * This targets the graph route rather than the screen route, so the graph's start destination is
 * what opens.
 */
fun NavController.navigateHome(navOptions: NavOptions) = navigate(GuideRoute.HOME.graphRoute, navOptions)

fun NavGraphBuilder.homeGraph(
    windowSizeClass: WindowSizeClass,
    onOnfyContentClick: (channel: Channel, program: Program?) -> Unit,
    onContentClick: (content: Content) -> Unit,
    onShowMoreClick: (title: String, action: Action, layout: LayoutType) -> Unit,
    nestedGraphs: NavGraphBuilder.() -> Unit,
) {
    navigation(
        route = GuideRoute.HOME.graphRoute,
        startDestination = GuideRoute.HOME.route
    ) {
        // Destinations added by nestedGraphs below become siblings of this screen inside the same
        // graph.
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
