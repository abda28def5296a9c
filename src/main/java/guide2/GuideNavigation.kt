/*
 * Adds a nested navigation graph under the guide graph route, whose start destination shows
 * GuideScreen and passes the window size class and click callbacks straight through. Callers can
 * add extra destinations to the same graph through nestedGraphs. navigateToGuide enters the graph
 * by its route, so its start destination opens.
 */
package guide2

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import app.state.GuideRoute
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program

/**
 * Guide navigation graph.
 */
fun NavGraphBuilder.addGuideGraph(
    windowSizeClass: WindowSizeClass,
    onChannelOrProgramClick: (
        channel: Channel,
        program: Program?,
        thematic: ChannelThematic?,
    ) -> Unit,
    onGoFavoriteChannelsClick: () -> Unit,
    goToNeedHelpChannels: () -> Unit,
    nestedGraphs: NavGraphBuilder.() -> Unit,
) {
    navigation(
        startDestination = GuideRoute.GUIDE.route,
        route = GuideRoute.GUIDE.graphRoute,
    ) {
        composable(route = GuideRoute.GUIDE.route) {
            GuideScreen(
                windowSizeClass = windowSizeClass,
                onChannelOrProgramClick = onChannelOrProgramClick,
                onGoFavoriteChannelsClick = onGoFavoriteChannelsClick,
                goToNeedHelpChannels = goToNeedHelpChannels,
            )
        }
        // This runs after the guide destination is registered, so the destinations it adds live
        // inside this graph.
        nestedGraphs()
    }
}

fun NavController.navigateToGuide(navOptions: NavOptions) {
    navigate(GuideRoute.GUIDE.graphRoute, navOptions)
}
