/*
 * Registers the navigation graph for GuideRoute.REPLAY_VOD and provides the call that opens it.
 * navigateToNorneNia builds a route that matches the graph's route pattern. norneNiaGraph declares
 * that graph with an integer initialPage argument. addNorneNiaDestination adds the single screen,
 * which reads that argument, and then lets the caller add nested graphs to the same builder.
 */
package nornenia

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import androidx.navigation.navArgument
import app.state.GuideRoute
import app.content.LayoutType
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program

/**
 * With initialPage = 2 the route becomes graphRoute plus "?initialPage=2". With null the bare
 * graphRoute is used, and the argument falls back to its default of 0.
 */
fun NavController.navigateToNorneNia(initialPage: Int? = null, navOptions: NavOptions? = null) {
    if (initialPage != null) {
        navigate("${GuideRoute.REPLAY_VOD.graphRoute}?initialPage=$initialPage", navOptions)
    } else {
        navigate(GuideRoute.REPLAY_VOD.graphRoute, navOptions)
    }
}

fun NavGraphBuilder.norneNiaGraph(
    windowSizeClass: WindowSizeClass,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action, LayoutType) -> Unit,
    nestedGraphs: NavGraphBuilder.() -> Unit
) {
    // The graph route and its start destination both carry the {initialPage} placeholder under the
    // same name, so a page number given in the graph route can reach the start destination.
    navigation(
        startDestination = "${GuideRoute.REPLAY_VOD.route}?initialPage={initialPage}",
        route = "${GuideRoute.REPLAY_VOD.graphRoute}?initialPage={initialPage}",
        arguments = listOf(
            navArgument("initialPage") {
                // Because the default is the Int 0, the argument is typed as an integer, which the
                // getInt call below relies on.
                defaultValue = 0
            }
        )
    ) {
        addNorneNiaDestination(
            nestedGraphs,
            windowSizeClass,
            onOnfyContentClick,
            onContentClick,
            onShowMoreClick,
            this
        )
    }
}

private fun addNorneNiaDestination(
    nestedGraphs: NavGraphBuilder.() -> Unit,
    windowSizeClass: WindowSizeClass,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action, LayoutType) -> Unit,
    navGraphBuilder: NavGraphBuilder
) {
    navGraphBuilder.composable(
        route = "${GuideRoute.REPLAY_VOD.route}?initialPage={initialPage}",
        arguments = listOf(
            navArgument("initialPage") {
                defaultValue = 0
            }
        )
    ) { backStackEntry ->
        val initialPage = backStackEntry.arguments?.getInt("initialPage") ?: 0

        NorneNiaScreen(
            initialPage = initialPage,
            windowSizeClass = windowSizeClass,
            onOnfyContentClick = onOnfyContentClick,
            onContentClick = onContentClick,
            onShowMoreClick = onShowMoreClick
        )
    }
    // This runs on the same builder after the screen is registered, so nested destinations become
    // siblings of the screen inside this graph.
    nestedGraphs(navGraphBuilder)
}
