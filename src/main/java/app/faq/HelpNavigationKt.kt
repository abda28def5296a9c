/*
 * Defines the help section's navigation routes: NavController extensions that navigate to them,
 * and a NavGraphBuilder extension that registers a screen for each. Every route except "more_help"
 * ends with the from suffix, so callers must pass the same from value to navigation and to
 * registration or the routes will not match. navigateToFaqEntry picks a route from an FaqEntry's
 * type and static key.
 */
package app.faq

import android.app.Activity
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import app.base.ResourceIds
import app.browse.TopAppBarState
import app.core.ActivityUtils
import app.extension.navigateIfNotCurrent
import app.help.HelpReportScreen
import app.legal.EventViewModel
import com.dalrera.android.tv.faq.model.FaqEntry

fun NavController.navigateToMoreHelp() {
    this.navigateIfNotCurrent("more_help")
}

fun NavController.navigateToHelpEpg(from: String) {
    // The suffix is appended with no separator; for example, a from value of "_tv" gives
    // "more_help_epg_tv".
    this.navigateIfNotCurrent("more_help_epg$from")
}

fun NavController.navigateToHelpChannel(from: String) {
    this.navigateIfNotCurrent("more_help_channel$from")
}

fun NavController.navigateToHelpReport(from: String) {
    this.navigateIfNotCurrent("more_help_report$from")
}

fun NavController.navigateToHelpEntry(from: String, key: String) {
    // The key becomes its own path segment; for example, from "_tv" with key "faq1" gives
    // "more_help_entry_tv/faq1", which the {key} pattern in registration matches.
    this.navigateIfNotCurrent("more_help_entry$from/$key")
}

fun NavController.navigateToHelpCast(from: String) {
    this.navigateIfNotCurrent("more_help_cast$from")
}

fun NavGraphBuilder.registerHelpDestinations(
    from: String,
    activity: Activity,
    versionViewModel: EventViewModel,
    onBackClick: () -> Unit,
    onHelpEntryClick: (FaqEntry) -> Unit,
) {
    // The root help route has no from suffix, so every caller shares it.
    composable("more_help") {
        HelpScreen(
            screenType = TopAppBarState.WithTopAppBar(onBackClick = onBackClick),
            onHelpEntryClick = onHelpEntryClick
        )
    }
    composable("more_help_epg${from}") {
        HelpEpgScreen(
            screenType = TopAppBarState.WithTopAppBar(onBackClick = onBackClick)
        )
    }
    composable("more_help_channel${from}") {
        HelpChannelScreen(
            screenType = TopAppBarState.WithTopAppBar(onBackClick = onBackClick),
        )
    }

    composable("more_help_cast${from}") {
        HelpCastScreen(
            screenType = TopAppBarState.WithTopAppBar(onBackClick = onBackClick),
        )
    }
    // Declares key as a string path argument; if the argument is missing, the screen gets an empty
    // key instead of null.
    composable("more_help_entry$from/{key}",
        arguments = listOf(navArgument("key") {
            this.type = NavType.StringType
        })) { backStackEntry ->
         HelpEntryScreen(
             key = backStackEntry.arguments?.getString("key") ?: "",
            screenType = TopAppBarState.WithTopAppBar(onBackClick = onBackClick),
            onButtonClick = { link -> ActivityUtils.openCustomTab(activity, link) },
        )
    }

    // The report button formats the bug template with the app name and version through
    // AppVersionHelper.
    composable("more_help_report$from") {
        HelpReportScreen(
            screenType = TopAppBarState.WithTopAppBar(onBackClick = onBackClick),
            onReportClick = { AppVersionHelper.showAppVersion(activity, versionViewModel, ResourceIds.helpReportBugTemplate) }
        )
    }
}

fun NavController.navigateToFaqEntry(
    from: String,
    entry: FaqEntry,
    activity: Activity,
    versionViewModel: EventViewModel
) {
    // Static entries map known keys to routes, except report_idea, which reports the idea template
    // directly instead of navigating; unknown keys and other entry types do nothing.
    when (entry) {
        is FaqEntry.FaqStaticEntry -> when (entry.staticKey) {
            "help_key_service_list" -> this.navigateToHelpChannel(from)
            "help_key_report_bug" -> this.navigateToHelpReport(from)
            "help_key_epg" -> this.navigateToHelpEpg(from)
            "help_key_cast" -> this.navigateToHelpCast(from)
            "help_key_report_idea" -> AppVersionHelper.showAppVersion(activity, versionViewModel, ResourceIds.helpReportIdeaTemplate)
            else -> {}
        }
        is FaqEntry.FaqDetailsEntry -> this.navigateToHelpEntry(from, entry.key)
        else -> {}
    }
}
