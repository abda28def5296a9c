/*
 * Wraps NavController with route-aware helpers: a guarded navigate, a dispatcher that turns each
 * DeepLink variant into store, radio, reminder, spot or replay/VOD navigation, and nav options for
 * top-level guide destinations. Replay and VOD deep links use createTopLevelNavOptions, so the
 * back stack is cut back to the graph's start destination before the guide opens on the requested
 * page.
 */
package app.extension

import androidx.navigation.NavController
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.navOptions
import app.browse.DeepLink
import app.reminder2.navigateToReminderSettings
import app.radio.state.navigateToRadio
import app.state.GuideRoute
import nornenia.navigateToNorneNia
import ui.animation.navigateToAnimationGridSpot
import ui.animation.navigateToStore
import ui.animation.navigateToStoreCategory
import ui.animation.navigateToStoreWithCategory

fun NavController.navigateIfNotCurrent(route: String) {
    // Navigation to the route already on top is skipped, so repeated calls do not stack duplicate
    // entries.
    if (currentBackStackEntry?.destination?.route == route) return

    // Any exception from navigate, such as one for a route the graph does not know, is swallowed,
    // and the call then does nothing.
    try {
        navigate(route)
    } catch (ignored: Exception) {
    }
}

fun NavController.handleDeepLink(deepLink: DeepLink) {
    when (deepLink) {
        is DeepLink.CategoryDeepLink -> {
            // Leaf categories go to navigateToStoreCategory and all other categories go to
            // navigateToStoreWithCategory; both are tagged as coming from "home".
            if (deepLink.isLeaf) {
                navigateToStoreCategory(
                    from = "home",
                    storeId = deepLink.storeId,
                    categoryId = deepLink.categoryId,
                    null,
                )
            } else {
                navigateToStoreWithCategory(
                    from = "home",
                    storeId = deepLink.storeId,
                    categoryId = deepLink.categoryId,
                    null,
                )
            }
        }

        is DeepLink.RadioDeepLink -> {
            navigateToRadio(from = "home", id = deepLink.radioId)
        }

        is DeepLink.ReminderSettingsDeepLink -> navigateToReminderSettings()
        is DeepLink.SpotDeepLink -> {
            // For spots reached from VOD, the guide is opened on page 1 first, so the spot screen
            // is pushed on top of it; the from value is then "replay_vod" instead of "home".
            if (deepLink.fromVod) {
                navigateToNorneNia(
                    initialPage = 1,
                    navOptions = createTopLevelNavOptions(GuideRoute.REPLAY_VOD)
                )
            }

            navigateToAnimationGridSpot(
                from = if (deepLink.fromVod) "replay_vod" else "home",
                spotId = deepLink.spotId,
                null
            )
        }

        is DeepLink.StoreDeepLink -> {
            navigateToStore(from = "home", storeId = deepLink.storeId, "")
        }

        is DeepLink.ReplayDeepLink -> {
            // Replay opens the guide on page 0 and VOD opens it on page 1; deep link types not
            // matched here are ignored.
            navigateToNorneNia(
                initialPage = 0,
                navOptions = createTopLevelNavOptions(GuideRoute.REPLAY_VOD)
            )
        }
        is DeepLink.VodDeepLink -> {
            navigateToNorneNia(
                initialPage = 1,
                navOptions = createTopLevelNavOptions(GuideRoute.REPLAY_VOD)
            )
        }
        else -> Unit
    }
}

fun NavController.createTopLevelNavOptions(
    topLevelDestination: GuideRoute,
) = navOptions {
    val startDestination = graph.findStartDestination()
    // Pops back to the start destination, and also removes the start destination only when the
    // target route is the start route itself. saveState keeps the state of the popped entries,
    // while restoreState false means that state is not brought back on this navigation.
    popUpTo(graph.findStartDestination().id) {
        inclusive = topLevelDestination.route == startDestination.route
        saveState = true
    }

    // launchSingleTop avoids a second copy when the target is already on top.
    launchSingleTop = true
    restoreState = false
}
