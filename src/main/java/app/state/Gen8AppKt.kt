/*
 * Builds the root Compose screen: a themed Scaffold whose body is either a line-selection review
 * screen or the navigation host, with a bottom bar on compact windows, a cast mini controller and
 * in-app messages. Gen8App follows a deep link only once the app state has reached Success with a
 * reviewed line selection. It composes the background checks before the Scaffold. Every back-stack
 * change feeds the current route to the in-app view model. The bar and the rail share one
 * selection test that matches a destination's route hierarchy against each GuideRoute name.
 */
package app.state

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationRail
import androidx.compose.material3.NavigationRailItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.currentBackStackEntryAsState
import app.base.ResourceIds
import app.browse.DeepLink
import app.quavatix.LineSelectionManager
import app.core.ActivityUtils
import app.welbevia.compose.InAppViewModel
import app.welbevia.compose.InAppDebugView
import app.welbevia.compose.WelbeViaAndroidV1
import app.theme3.Gen8Palette
import app.theme3.Gen8Theme
import app.theme3.Spacing
import app.timecheck.CheckTimeViewModel
import app.timecheck.CheckTimeBackground
import app.ui.nps.Gen8NpsBackground
import app.update.RemoteStatusBackground
import backgroundcheck.BackgroundRestrictedCheck
import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment
import com.welvelia.android.gen8.core.app.cast.CastViewModel
import com.welvelia.android.gen8.core.databinding.CastMiniControllerBinding
import com.welvelia.android.gen8.core.model.SelectedLineReviewResult
import gen8.compose.custom.gen8ButtonColors
import gen8.privacy.showPrivacyBackground
import inapp.messages.ButtonAction
import inapp.messages.InAppMessage
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.filter
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.navigation2.Gen8NavHost
import app.extension.createTopLevelNavOptions
import app.radio.state.navigateToRadio
import app.reminder2.navigateToReminderSettings
import nornenia.navigateToNorneNia
import ui.animation.navigateToAnimationGridSpot
import ui.animation.navigateToStore
import ui.animation.navigateToStoreCategory
import ui.animation.navigateToStoreWithCategory
import ui.line.NoAuthorizedLineScreen
import ui.line.SelectLineScreen
import ui.line.SelectedLineNotification
import ui.line.ShowAutoSelectedLineScreen

/**
 * Used only to log the in-app message context when the back stack changes.
 */
private val LOGGER: Logger = LoggerFactory.getLogger("Gen8App")

/**
 * Composes nothing unless casting is available and the current context is a FragmentActivity.
 */
@Composable
fun CastMiniController(
    modifier: Modifier = Modifier,
    castViewModel: CastViewModel = viewModel(factory = CastViewModel.factory),
) {
    if (castViewModel.isCastAvailable()) {
        // The activity is needed so that onDispose can reach its support fragment manager; without
        // one the controller is skipped.
        val activity = LocalContext.current as? FragmentActivity ?: return
        Box(
            modifier = modifier.fillMaxWidth(),
            contentAlignment = Alignment.BottomEnd
        ) {
            // The inflated layout hosts the MiniControllerFragment that the dispose step removes
            // below.
            AndroidViewBinding(CastMiniControllerBinding::inflate)
            // Keyed on Unit, so the effect starts once when the Box enters composition, and
            // onDispose runs when it leaves, for example when casting stops being available.
            DisposableEffect(Unit) {
                onDispose {
                    // Remove the fragment inflated by the binding so it can be inflated again
                    val fragmentManager = activity.supportFragmentManager
                    // commitAllowingStateLoss lets the removal go through even after the
                    // activity's state has been saved, where a plain commit would throw.
                    fragmentManager.fragments
                        .filterIsInstance<MiniControllerFragment>()
                        .forEach { fragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
                }
            }
        }
    }
}

/**
 * Root of the UI. appState defaults to one remembered from the line selection manager and window
 * size class, and the deep link is reported back through onDeepLinkToNavigateToConsumed once
 * handled.
 */
@Composable
fun Gen8App(
    authenticationDataService: LineSelectionManager,
    windowSizeClass: WindowSizeClass,
    deepLink: DeepLink?,
    onDeepLinkToNavigateToConsumed: () -> Unit,
    appState: AppState = rememberAppState(authenticationDataService, windowSizeClass),
    welbeViaActionClickListener: (welbeVia: InAppMessage, buttonAction: ButtonAction) -> Unit,
) {
    val checkTimeViewModel: CheckTimeViewModel = viewModel()

    Gen8Theme {
        val context = LocalContext.current
        // Keyed on deepLink, so a new link restarts the effect; if the link changes before the
        // wait ends, the earlier run is cancelled and its consumed callback never runs.
        LaunchedEffect(deepLink) {
            deepLink?.apply {
                // The deep links the main screen opens (the activity starts the TV and detail
                // ones); each waits until the line selection is reviewed, so navigation waits for
                // the app to leave its loading or error states.
                val reviewed = appState.uiState
                    .mapNotNull { it as? Gen8UIState.Success }
                    .filter { it.lineSelectionReviewed != null }
                    .firstOrNull()
                // reviewed is null only when the uiState flow completes without ever emitting a
                // matching Success, and in that case no navigation happens.
                if (reviewed != null) {
                    val navController = appState.navController
                    // Replay and VOD links both use the top-level options of REPLAY_VOD and differ
                    // only in the first argument (0 or 1); the store, category, spot and radio
                    // links pass "home" as their first argument; any other link type does nothing.
                    when (val link = this) {
                        is DeepLink.HomepageDeepLink -> appState.navigateTo(GuideRoute.HOME)
                        is DeepLink.ReplayDeepLink -> navController.navigateToNorneNia(0, navController.createTopLevelNavOptions(GuideRoute.REPLAY_VOD))
                        is DeepLink.VodDeepLink -> navController.navigateToNorneNia(1, navController.createTopLevelNavOptions(GuideRoute.REPLAY_VOD))
                        is DeepLink.StoreDeepLink -> navController.navigateToStore("home", link.storeId)
                        is DeepLink.CategoryDeepLink ->
                            if (link.isLeaf) navController.navigateToStoreCategory("home", link.storeId, link.categoryId, null)
                            else navController.navigateToStoreWithCategory("home", link.storeId, link.categoryId, null)
                        is DeepLink.SpotDeepLink -> navController.navigateToAnimationGridSpot("home", link.spotId, null)
                        is DeepLink.RadioDeepLink -> navController.navigateToRadio("home", link.radioId)
                        is DeepLink.ReminderSettingsDeepLink -> navController.navigateToReminderSettings()
                        else -> Unit
                    }
                }

                // Runs whether or not navigation happened, so the caller can clear the link and a
                // later recomposition with the same link does not replay it.
                onDeepLinkToNavigateToConsumed.invoke()
            }
        }

        //check time background
        CheckTimeBackground(
            modifier = Modifier.padding(Spacing.mediumGap),
            text = stringResource(id = ResourceIds.check_time_message),
            buttonModifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(4.dp),
            buttonColors = gen8ButtonColors(),
            textColor = Gen8Palette.surfaceVariant,
            elevation = 4.dp,
        )

        Gen8NpsBackground()

        //privacy background
        showPrivacyBackground { url ->
            ActivityUtils.openUrlOrPdf(context as Activity, url)
        }

        //remote status background
        RemoteStatusBackground(
            modifier = Modifier.padding(Spacing.mediumGap),
            shape = RoundedCornerShape(4.dp),
            colors = gen8ButtonColors(),
            contentColor = Gen8Palette.surfaceVariant,
            elevation = 4.dp,
        )

        //background Restricted check
        BackgroundRestrictedCheck()
        // Starts at null, meaning unknown, so nothing happens until the view model's flow emits.
        val timeIsValid = checkTimeViewModel.checkTimeValidFlow.collectAsState<Boolean, Boolean?>(null)
        // Re-runs each time the value changes; only a change to false opens the system date
        // settings, while true or null do nothing.
        LaunchedEffect(timeIsValid.value) {
            if (timeIsValid.value == false) {
                context.startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
            }
        }

        // Shared by the context tracking, the debug view and the message overlay below.
        val inAppViewModel: InAppViewModel = viewModel()
        val backStackState = appState.navController.currentBackStackEntryAsState()
        // remember keeps a single derived state across recompositions; it reads the back-stack
        // entry state.
        val currentBackStackEntry = remember {
            derivedStateOf { backStackState.value }
        }
        // currentContext is the destination route, or the destination id as text when the route is
        // null, and it becomes null when there is no entry.
        LaunchedEffect(currentBackStackEntry.value) {
            inAppViewModel.currentContext =
                currentBackStackEntry.value?.destination?.route
                    ?: currentBackStackEntry.value?.destination?.id?.toString()

            LOGGER.debug("In-App Message - currentContext = ${inAppViewModel.currentContext}")
        }
        // Drives the bottom bar's visibility, the screen choice in the body and the notification
        // overlay.
        val appLineSelectionReviewedAsState: State<SelectedLineReviewResult?> =
            appState.selectedLineReviewResult.collectAsState()

        Scaffold(
            bottomBar = {
                if (appState.isCompact && appLineSelectionReviewedAsState.value?.isBlockingResult() != true) {
                    Gen8NavigationBar(
                        destinations = appState.topLevelDestinations,
                        onNavigateToDestination = appState::navigateTo,
                        currentDestination = appState.currentDestination,
                    )
                }
            }
        ) { padding ->
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
            ) {
                // Children stack top to bottom: the optional debug view, the main screen, the cast
                // controller, then the message overlay.
                Column(Modifier.fillMaxSize()) {
                    val inAppMessageV2DebugViewState by inAppViewModel.debugViewShown.collectAsState()
                    // The debug view stays until its onDismiss turns the view model's flag back to
                    // false.
                    if (inAppMessageV2DebugViewState) {
                        InAppDebugView(
                            viewModel = inAppViewModel,
                            onDismiss = { inAppViewModel.changeDebugViewState(false) }
                        )
                    }

                    // A review that needs the user (several lines, an automatic choice, no authorised
                    // line) takes the place of the tabs until it is answered.
                    when (val review = appLineSelectionReviewedAsState.value) {
                        is SelectedLineReviewResult.PromptSelectLine -> SelectLineScreen()
                        is SelectedLineReviewResult.SelectBestLine -> ShowAutoSelectedLineScreen(review)
                        is SelectedLineReviewResult.NoAuthorizedLine -> NoAuthorizedLineScreen()
                        else -> Gen8NavHost(appState = appState)
                    }

                    // The bottom padding equals the keyboard inset, which lifts the controller
                    // above the on-screen keyboard when it is open.
                    CastMiniController(
                        modifier = Modifier
                            .padding(
                                WindowInsets.ime.asPaddingValues()
                                    .calculateBottomPadding()
                            )
                    )

                    // The displayed, dismissed and disabled callbacks go to the view model, while
                    // button taps go to the caller's listener with the message and its action.
                    WelbeViaAndroidV1(
                        windowSizeClass = windowSizeClass,
                        inAppViewModel = inAppViewModel,
                        onMessageDisplayed = {
                            inAppViewModel.onDisplayedMessage(it)
                        },
                        onMessageDismissed = {
                            inAppViewModel.onMessageDismissed(it)
                        },
                        onCtaClicked = { welbeVia, buttonAction ->
                            welbeViaActionClickListener.invoke(welbeVia, buttonAction)
                        },
                        onMessageDisabled = {
                            inAppViewModel.onMessageDisabled(it)
                        }
                    )

                }
                // Placed in the Box after the Column, so it draws on top of the column content and
                // receives the same review result.
                SelectedLineNotification(appLineSelectionReviewedAsState.value)
            }

        }
    }
}

/**
 * Bottom bar with a fixed 72dp height and a shadow instead of tonal elevation; one item per
 * destination, in list order.
 */
@Composable
fun Gen8NavigationBar(
    destinations: List<GuideRoute>,
    onNavigateToDestination: (GuideRoute) -> Unit,
    currentDestination: NavDestination?,
) {
    NavigationBar(
        modifier = Modifier
            .height(72.dp)
            .shadow(elevation = Spacing.smallPadding),
        containerColor = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground,
        tonalElevation = 0.dp,
    ) {
        // Each item's selection comes from the shared hierarchy test, so any screen nested under a
        // top-level route keeps that tab selected.
        destinations.forEach { destination ->
            val selected = currentDestination.isDestinationSelected(destination)
            NavigationBarItem(
                alwaysShowLabel = true,
                selected = selected,
                onClick = { onNavigateToDestination(destination) },
                icon = {
                    gen8NavigationBarIcon(selected, destination)
                },
                label = {
                    gen8NavigationBarLabel(destination, selected)
                },
            )
        }
    }
}

/**
 * Vertical counterpart of the bottom bar, with the same items, selection test and click handling.
 */
@Composable
fun Gen8NavigationRail(
    destinations: List<GuideRoute>,
    onNavigateToDestination: (GuideRoute) -> Unit,
    currentDestination: NavDestination?,
    modifier: Modifier = Modifier,
) {
    NavigationRail(
        modifier = modifier,
    ) {
        // Equal-weight spacers before and after the items center them vertically in the rail.
        Spacer(Modifier.weight(1f))
        destinations.forEach { destination ->
            val selected = currentDestination.isDestinationSelected(destination)
            NavigationRailItem(
                alwaysShowLabel = true,
                selected = selected,
                onClick = { onNavigateToDestination(destination) },
                icon = {
                    gen8NavigationRailIcon(selected, destination)
                },
                label = {
                    gen8NavigationRailLabel(destination, selected)
                },
            )
        }
        Spacer(Modifier.weight(1f))
    }
}

/**
 * Walks the destination and its parent graphs and returns true if any route equals the GuideRoute
 * name, ignoring case; for example, a parent route "home" selects a destination named HOME. A null
 * destination, or one where no route matches, gives false.
 */
private fun NavDestination?.isDestinationSelected(destination: GuideRoute): Boolean {
    return this?.hierarchy?.any {
        it.route?.equals(destination.name, true) ?: false
    } ?: false
}
