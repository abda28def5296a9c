/*
 * Holds the navigation controller and window size class for the app shell, and turns the flows of
 * LineSelectionManager into screen state. The review result is shared as a StateFlow that starts
 * when the object is built, and it is then combined with the validated line to decide what uiState
 * shows. navigateTo maps each GuideRoute to its own navigation call, all using the same top-level
 * options. currentDestination lets composables follow where the controller currently is.
 */
package app.state

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.navigation.NavDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import app.quavatix.LineSelectionManager
import app.extension.createTopLevelNavOptions
import guide2.navigateToGuide
import app.home.navigateHome
import app.more.navigateToMore
import nornenia.navigateToNorneNia
import search2.navigateToSearch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class AppState(
    val navController: NavHostController,
    coroutineScope: CoroutineScope,
    private val authenticationDataService: LineSelectionManager,
    val windowSizeClass: WindowSizeClass,
) {
    /**
     * Eagerly starts collecting in the given scope as soon as the object is built. It is seeded
     * with the source's current value, so readers have a value before the first emission arrives.
     */
    val selectedLineReviewResult = authenticationDataService.reviewResultFlow
        .stateIn(
            coroutineScope,
            SharingStarted.Eagerly,
            authenticationDataService.reviewResultFlow.value,
        )

    /**
     * The state of the main screen: the chosen line once no review that needs the user (a line to
     * pick or to confirm, no authorised line) is pending.
     */
    val uiState: Flow<Gen8UIState> =
        combine(selectedLineReviewResult, authenticationDataService.validatedLineFlow) { review, line ->
            Gen8UIState.Success(line?.takeIf { review?.isBlockingResult() != true })
        }

    /**
     * Reading this in a composable subscribes to back-stack changes, so callers recompose on
     * navigation. It is null while no back-stack entry exists.
     */
    val currentDestination: NavDestination?
        @Composable get() = navController.currentBackStackEntryAsState().value?.destination

    val topLevelDestinations: List<GuideRoute> = GuideRoute.entries

    val isCompact: Boolean
        get() = windowSizeClass.widthSizeClass == WindowWidthSizeClass.Compact

    val isNotCompact: Boolean
        get() = isCompact.not()

    /**
     * One set of top-level options is built first and reused by whichever branch matches.
     */
    fun navigateTo(topLevelDestination: GuideRoute) {
        val topLevelNavOptions = navController.createTopLevelNavOptions(topLevelDestination)
        when (topLevelDestination) {
            GuideRoute.HOME -> navController.navigateHome(navOptions = topLevelNavOptions)
            GuideRoute.GUIDE -> navController.navigateToGuide(navOptions = topLevelNavOptions)
            GuideRoute.REPLAY_VOD -> navController.navigateToNorneNia(navOptions = topLevelNavOptions)
            GuideRoute.SEARCH -> navController.navigateToSearch(navOptions = topLevelNavOptions)
            GuideRoute.MORE -> navController.navigateToMore(navOptions = topLevelNavOptions)
        }
    }

    companion object {
        private val logger: Logger = LoggerFactory.getLogger(AppState::class.java)
    }
}
