/*
 * Registers the MORE screen as the start destination of its own nested navigation graph and lets
 * the caller add sub-destinations inside that same graph. It also routes a tapped SettingsEntry to
 * its destination. Screen callbacks flow from addMoreGraph through addMoreScreen into
 * renderMoreScreen without being changed. Navigating to the graph route, rather than the screen
 * route, opens the graph at its start destination.
 */
package app.more

import android.app.Activity
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.compose.composable
import androidx.navigation.compose.navigation
import app.browse.SettingsEntry
import app.channels2.navigateToFavoriteChannels
import app.core.ActivityUtils
import app.devices2.navigateToConnectedDevices
import app.download.ui.navigateToDownloads
import app.faq.navigateToMoreHelp
import app.more.apps.navigateToApplication
import app.more.version.navigateToVersion
import app.privacy.ui.navigateToPrivacy
import app.radio.state.navigateToRadio
import app.records.navigateToRecords
import app.reminder2.navigateToReminderSettings
import app.state.GuideRoute
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess
import app.ui.theme.navigateToTheme
import developermode.navigateToDeveloperMode
import org.slf4j.LoggerFactory
import security.navigateToSecurity
import ui.animation.navigateToAnimationPurchases
import ui.animation.navigateToAnimationLorvetra
import ui.animation.navigateToFavorites
import ui.legal.navigateToLegal
import ui.notifications.navigateToNotifications
import videomode.navigateToVideoMode

private val log = LoggerFactory.getLogger("MoreNavigation".javaClass)

/**
 * Add MORE nested graph
 */
fun NavGraphBuilder.addMoreGraph(
    windowSizeClass: WindowSizeClass,
    onTviSectionItemClick: (sectionItem: SettingsEntry, tviServiceAccess: Gen8ServiceAccess) -> Unit,
    onDisconnectClick: () -> Unit,
    onResetClick: (keepCredentials: Boolean) -> Unit,
    onSectionItemClick: (sectionItem: SettingsEntry) -> Unit,
    onSelectLineClick: () -> Unit,
    nestedGraphs: NavGraphBuilder.() -> Unit
) {
    // The nested graph is reached through graphRoute and opens on MORE.route, so navigateToMore
    // never needs to name the screen route directly.
    navigation(startDestination = GuideRoute.MORE.route, route = GuideRoute.MORE.graphRoute) {
        // Main MORE list
        addMoreScreen(
            onTviSectionItemClick = onTviSectionItemClick,
            onDisconnectClick = onDisconnectClick,
            onResetClick = onResetClick,
            onSectionItemClick = onSectionItemClick,
            onSelectLineClick = onSelectLineClick,
            windowSizeClass = windowSizeClass,
            nestedGraphs = nestedGraphs
        )
    }
}

/**
 * Add MORE screen to the navigation graph
 */
private fun NavGraphBuilder.addMoreScreen(
    onTviSectionItemClick: (sectionItem: SettingsEntry, tviServiceAccess: Gen8ServiceAccess) -> Unit,
    onDisconnectClick: () -> Unit,
    onResetClick: (keepCredentials: Boolean) -> Unit,
    onSectionItemClick: (sectionItem: SettingsEntry) -> Unit,
    onSelectLineClick: () -> Unit,
    windowSizeClass: WindowSizeClass,
    nestedGraphs: NavGraphBuilder.() -> Unit
) {
    // All callbacks are forwarded unchanged to renderMoreScreen.
    composable(route = GuideRoute.MORE.route) {
        // windowSizeClass is captured when the graph is built and passed to every composition of
        // this destination, together with the callbacks.
        renderMoreScreen(
            windowSizeClass = windowSizeClass,
            onTviSectionItemClick = onTviSectionItemClick,
            onDisconnectClick = onDisconnectClick,
            onResetClick = onResetClick,
            onSectionItemClick = onSectionItemClick,
            onSelectLineClick = onSelectLineClick
        )
    }
    // This runs inside the navigation block from addMoreGraph, so every destination the caller
    // registers here belongs to the MORE graph and shares its back stack scope, not the parent
    // graph's. It runs once, after the MORE screen destination has been added.
    nestedGraphs()
}


/**
 * Navigate to MORE destination
 */
fun NavController.navigateToMore(navOptions: NavOptions?) {
    // Passing the graph route lands on its start destination, the MORE list. A null navOptions
    // keeps the controller's default behaviour.
    navigate(GuideRoute.MORE.graphRoute, navOptions)
}

/**
 * Navigate to MORE section based on section item
 */
fun NavController.navigateToMoreSection(activity: Activity, moreSectionItem: SettingsEntry) {
    // Maps an entry to a single action. Most entries navigate through this NavController, and
    // several of them pass the literal "more" to their target. For example, FAVORITES calls
    // navigateToFavorites("more"). Any entry without a branch falls into else and does nothing, so
    // a new SettingsEntry needs a branch added here before it can lead anywhere.
    when (moreSectionItem) {
        SettingsEntry.FAVORITES -> navigateToFavorites("more")
        SettingsEntry.FAVORITE_CHANNELS -> navigateToFavoriteChannels("more")
        SettingsEntry.RADIOS -> navigateToRadio("more")
        SettingsEntry.REMINDER_SETTINGS -> navigateToReminderSettings()
        SettingsEntry.NOTIFICATIONS -> navigateToNotifications()
        SettingsEntry.LORVETRA -> navigateToAnimationLorvetra("more")
        SettingsEntry.PURCHASES -> navigateToAnimationPurchases("more")
        SettingsEntry.DOWNLOADS -> navigateToDownloads("more")
        SettingsEntry.RECORDS -> navigateToRecords("more")
        SettingsEntry.VIDEO_MODE -> navigateToVideoMode()
        // This branch and RATE_APP go through ActivityUtils with the Activity instead of the
        // NavController, which is why the function takes an Activity parameter.
        SettingsEntry.LICENCES -> ActivityUtils.openLicenses(activity)
        SettingsEntry.LEGAL -> navigateToLegal()
        SettingsEntry.ABOUT_SECURITY -> navigateToSecurity()
        SettingsEntry.PRIVACY -> navigateToPrivacy()
        SettingsEntry.NEED_HELP -> navigateToMoreHelp()
        SettingsEntry.RATE_APP -> ActivityUtils.openVersionInfo(activity)
        SettingsEntry.THEME -> navigateToTheme()
        SettingsEntry.DEVELOPER_MODE -> navigateToDeveloperMode()
        SettingsEntry.APPLICATIONS -> navigateToApplication()
        SettingsEntry.VERSION -> navigateToVersion()
        SettingsEntry.CONNECTED_DEVICES -> navigateToConnectedDevices()
        else -> {
            // Nothing to do for other entries
        }
    }
}
