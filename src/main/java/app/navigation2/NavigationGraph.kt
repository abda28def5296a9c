/*
 * Builds the app's Compose navigation host and routes user actions either to in-app destinations
 * or to FipActivity. Gen8NavHost registers the home, guide, replay/VOD and more graphs plus a
 * search screen. Inside each graph it registers nested screens tagged with that graph's `from`
 * string, and their callbacks all share one NavController and the host Context. Content clicks go
 * through navigateToContent, show-more clicks through dispatchAction, and store category links
 * through openStoreCategory, each branching on the concrete action or item type. Playable items
 * end in the private open/play helpers, which each build a FipActivity Intent with argument extras
 * and start it.
 */
package app.navigation2

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.compose.NavHost
import app.core.ActivityUtils
import app.browse.ImageFormat
import app.browse.SettingsEntry
import app.browse.TileSize
import app.content.LayoutType
import app.content.TitledItem
import app.download.DownloadItem
import app.download.ui.downloadsDestination
import app.download.ui.navigateToDownloads
import app.extension.createTopLevelNavOptions
import app.extension.ImageUtils
import app.faq.navigateToFaqEntry
import app.faq.navigateToHelpEntry
import app.faq.registerHelpDestinations
import app.gen8.convert.Gen8Converters
import app.home.homeGraph
import app.legal.EventViewModel
import app.more.addMoreGraph
import app.more.navigateToMoreSection
import app.more.apps.addApplicationRoute
import app.more.version.versionScreen
import videomode.addVideoModeDestination
import app.radio.state.navigateToRadio
import app.reminder2.reminderSettingsScreen
import app.privacy.ui.privacyScreen
import app.records.addRecordsRoute
import app.records.navigateToRecords
import record.addRecordSettingsDestination
import record.navigateToRecordSettings
import app.settings.addDownloadSettingsRoute
import app.settings.navigateToDownloadSettings
import app.state.AppState
import app.state.GuideRoute
import app.tvi.options.subscribedOptionsScreen
import app.tvi.options.navigateToSubscribedOptions
import app.ui.lineselect.addSelectLineSettingsRoute
import app.ui.lineselect.navigateToSelectLineSettings
import app.ui.theme.addThemeScreen
import ui.animation.addAnimationDestinations
import ui.animation.navigateToAnimationGridSpot
import ui.animation.navigateToAnimationGridTile
import ui.animation.navigateToAnimationPurchases
import ui.animation.navigateToAnimationLorvetra
import ui.animation.navigateToAnimationStructure
import ui.animation.navigateToContinueWatching
import ui.animation.navigateToFavorites
import ui.animation.navigateToStore
import ui.animation.navigateToStoreCategory
import ui.animation.navigateToStoreWithCategory
import app.channels2.favoriteChannelsScreen
import app.channels2.navigateToFavoriteChannels
import app.devices2.moreConnectedDevicesRoute
import developermode.developerModeScreen
import catalog.catalogScreen
import catalog.navigateToCatalog
import guide2.addGuideGraph
import org.slf4j.LoggerFactory
import nornenia.navigateToNorneNia
import nornenia.norneNiaGraph
import search2.addSearchScreen
import security.securityScreen
import ui.legal.addLegalRoute
import ui.notifications.addNotificationsRoute
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.welvelia.android.gen8.core.Gen8MainActivity
import com.welvelia.android.gen8.core.app.fip.FipActivity
import com.welvelia.android.gen8.core.model.ActionDisplayContinueWatching
import com.welvelia.android.gen8.core.model.ActionDisplayFipRadio
import com.welvelia.android.gen8.core.model.ActionDisplayRadioMosaic
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import com.welvelia.android.gen8.core.model.Gen8ServiceAccess

private val logger = LoggerFactory.getLogger("NavigationGraph")

/**
 * Root composable for all navigation, and it must be composed under an Activity context. The
 * default startDestination opens the home graph. The EventViewModel from viewModel() is one
 * instance shared by every help destination and FAQ navigation registered below.
 */
@Composable
fun Gen8NavHost(
    appState: AppState,
    modifier: Modifier = Modifier,
    startDestination: String = GuideRoute.HOME.graphRoute,
    viewModel: EventViewModel = viewModel()
) {
    // Taken from AppState so that the host and every callback below push and pop on the same back
    // stack.
    val navController = appState.navController

    val context = LocalContext.current
    // This is an unchecked cast, so it throws ClassCastException when the composition context is
    // not an Activity. The Activity is needed by the help, FAQ, more-section and custom-tab calls.
    val activity = context as Activity

    NavHost(
        navController = navController,
        startDestination = startDestination,
        modifier = modifier
    ) {
        // The home graph's three lambdas handle channel, content and show-more clicks, all tagged
        // "home". The trailing block registers the nested screens those clicks can reach from this
        // tab.
        homeGraph(
            appState.windowSizeClass,
            { channel, program -> openFipChannel(context, channel, program, null) },
            { content -> navController.navigateToContent("home", context, content) },
            { title, action, layout -> navController.dispatchAction("home", title, action, layout) },
        ) {

            // The same animation and store destinations are registered again under replay_vod and
            // more. Each copy passes its own graph tag both at registration and in its callbacks.
            // The two-argument openFipChannel call leaves the thematic at its null default.
            addAnimationDestinations(
                from = "home",
                windowSizeClass = appState.windowSizeClass,
                onBackClick = navController::popBackStack,
                onOnfyContentClick = { channel, program -> openFipChannel(context, channel, program) },
                onContentClick = { content -> navController.navigateToContent("home", context, content) },
                onAnimationShowMoreClick = { title, action, layout -> navController.dispatchAction("home", title, action, layout) },
                onStoreShowMoreClick = { store, category ->
                    navController.openStoreCategory("home", store, category)
                },
            )

            // This is the target of the navigateToDownloadSettings("home") call in the downloads
            // block below, and both use the same tag.
            addDownloadSettingsRoute("home", navController::popBackStack)

            // Tapping a download plays it through playFipStream. The trailing lambda opens the
            // download settings registered just above.
            downloadsDestination(
                "home",
                appState.windowSizeClass,
                navController::popBackStack,
                { download -> playFipStream(context, download) },
            ) {
                navController.navigateToDownloadSettings("home")
            }
            // Help entries opened from here go through navigateToFaqEntry with the home tag, the
            // Activity and the shared view model.
            registerHelpDestinations(
                "home",
                activity,
                viewModel,
                navController::popBackStack,
                onHelpEntryClick = { entry -> navController.navigateToFaqEntry("home", entry, activity, viewModel) },
            )
            addRecordSettingsDestination("home", navController::popBackStack)

            // Tapping a record opens FipActivity with record arguments through openPelvaLia. The
            // trailing lambda opens the record settings registered on the line above.
            addRecordsRoute(
                "home",
                navController::popBackStack,
                { record -> openPelvaLia(context, record) },
            ) {
                navController.navigateToRecordSettings("home")
            }
        }

        // Only the guide passes a ChannelThematic to openFipChannel. The help shortcut jumps
        // straight to the fixed FAQ entry key "channel_access" under the guide tag.
        addGuideGraph(
            appState.windowSizeClass,
            onChannelOrProgramClick = { channel, program, thematic -> openFipChannel(context, channel, program, thematic) },
            onGoFavoriteChannelsClick = { navController.navigateToFavoriteChannels("guide") },
            goToNeedHelpChannels = { navController.navigateToHelpEntry("guide", "channel_access") },
        ) {

            // Registered with the guide tag, which matches the navigateToFavoriteChannels("guide")
            // callback above.
            favoriteChannelsScreen(
                "guide",
                appState.windowSizeClass,
                navController::popBackStack,
            )

            registerHelpDestinations(
                "guide",
                activity,
                viewModel,
                navController::popBackStack,
                onHelpEntryClick = { entry -> navController.navigateToFaqEntry("guide", entry, activity, viewModel) },
            )
        }

        // The replay/VOD graph wires the same three callbacks as home, but with the "replay_vod"
        // tag.
        norneNiaGraph(
            appState.windowSizeClass,
            { channel, program -> openFipChannel(context, channel, program, null) },
            { content -> navController.navigateToContent("replay_vod", context, content) },
            { title, action, layout -> navController.dispatchAction("replay_vod", title, action, layout) },
        ) {

            addAnimationDestinations(
                from = "replay_vod",
                windowSizeClass = appState.windowSizeClass,
                onBackClick = navController::popBackStack,
                onOnfyContentClick = { channel, program -> openFipChannel(context, channel, program) },
                onContentClick = { content -> navController.navigateToContent("replay_vod", context, content) },
                onAnimationShowMoreClick = { title, action, layout -> navController.dispatchAction("replay_vod", title, action, layout) },
                onStoreShowMoreClick = { store, category ->
                    navController.openStoreCategory("replay_vod", store, category)
                },
            )

        }

        // Search registers only a content-click handler, tagged "search", and has no nested
        // destinations of its own.
        addSearchScreen(
            windowSizeClass = appState.windowSizeClass,
            onContentClick = { content -> navController.navigateToContent("search", context, content) }
        )

        // The first lambda reacts to more-section entries that need service access. The next two
        // talk to Gen8MainActivity, and the last two navigate to a more section and to line
        // selection.
        addMoreGraph(
            appState.windowSizeClass,
            { moreSectionItem, tviServiceAccess ->
                if (tviServiceAccess is Gen8ServiceAccess.Authorized) {
                    // Only SHOP and SUBSCRIBE_OPTIONS navigate. Every other entry, and any access
                    // state other than Authorized, does nothing.
                    when (moreSectionItem) {
                        SettingsEntry.SHOP -> {
                            navController.navigateToCatalog()
                        }
                        SettingsEntry.SUBSCRIBE_OPTIONS -> {
                            navController.navigateToSubscribedOptions()
                        }
                        else -> {
                            // Nothing to do
                        }
                    }
                }
            },
            {
                // Session setup and the developer-mode flag exist only on Gen8MainActivity. When
                // the host is another Activity, these callbacks do nothing.
                if (context is Gen8MainActivity) {
                    context.launchSessionSetup()
                }
            },
            { flag ->
                if (context is Gen8MainActivity) {
                    context.setDeveloperMode(flag)
                }
            },
            { moreSectionItem -> navController.navigateToMoreSection(activity, moreSectionItem) },
            { navController.navigateToSelectLineSettings() },
        ) {

            addAnimationDestinations(
                from = "more",
                windowSizeClass = appState.windowSizeClass,
                onBackClick = navController::popBackStack,
                onOnfyContentClick = { channel, program -> openFipChannel(context, channel, program) },
                onContentClick = { content -> navController.navigateToContent("more", context, content) },
                onAnimationShowMoreClick = { title, action, layout -> navController.dispatchAction("more", title, action, layout) },
                onStoreShowMoreClick = { store, category ->
                    navController.openStoreCategory("more", store, category)
                },
            )
            addApplicationRoute(navController::popBackStack)
            // The option callback ignores its first argument and opens FipActivity with the
            // option's name as the option code and its id as the channel EPG id.
            catalogScreen(
                navController::popBackStack,
                { _, metaOption -> openFipOption(context, metaOption.name, metaOption.id) },
                { metaOption ->
                    // Switch to the replay/VOD tab first, then open the store inside it
                    navController.navigateToNorneNia(1, navController.createTopLevelNavOptions(GuideRoute.REPLAY_VOD))
                    // Uses the replay_vod tag rather than more, so the store resolves against the
                    // animation destinations registered in the replay/VOD graph.
                    navController.navigateToStore("replay_vod", metaOption.id)
                }
            )
            moreConnectedDevicesRoute(navController::popBackStack)
            developerModeScreen(navController::popBackStack)

            // This is the more-tab copy of download settings, paired with
            // navigateToDownloadSettings("more") in the downloads block below.
            addDownloadSettingsRoute(
                "more",
                navController::popBackStack
            )

            downloadsDestination(
                "more",
                appState.windowSizeClass,
                navController::popBackStack,
                { download -> playFipStream(context, download) },
            ) {
                navController.navigateToDownloadSettings("more")
            }

            favoriteChannelsScreen(
                "more",
                appState.windowSizeClass,
                navController::popBackStack,
            )

            registerHelpDestinations(
                "more",
                activity,
                viewModel,
                navController::popBackStack,
                onHelpEntryClick = { entry -> navController.navigateToFaqEntry("more", entry, activity, viewModel) },
            )

            addLegalRoute(navController::popBackStack)
            addNotificationsRoute(navController::popBackStack)

            // URLs open in a custom tab on the host Activity. Dismiss uses navigateUp, while back
            // uses popBackStack.
            privacyScreen(
                onUrlClick = { url -> ActivityUtils.openCustomTab(activity, url) },
                onDismissClick = { navController.navigateUp() },
                onBackClick = navController::popBackStack,
            )

            addRecordSettingsDestination("more", navController::popBackStack)

            // This is the more-tab copy of records. Its trailing lambda opens the record settings
            // registered just above with the same tag.
            addRecordsRoute(
                "more",
                navController::popBackStack,
                { record -> openPelvaLia(context, record) },
            ) {
                navController.navigateToRecordSettings("more")
            }

            reminderSettingsScreen(navController::popBackStack)

            // Like the privacy screen, links open in a custom tab on the host Activity.
            securityScreen(
                onUrlClick = { url -> ActivityUtils.openCustomTab(activity, url) },
                onBackClick = navController::popBackStack
            )

            // This is the target of the navigateToSelectLineSettings callback passed to
            // addMoreGraph above.
            addSelectLineSettingsRoute(navController::popBackStack)

            // This is the target of the SUBSCRIBE_OPTIONS branch in the more-section callback.
            subscribedOptionsScreen(
                appState.windowSizeClass,
                navController::popBackStack,
            )

            addThemeScreen(navController::popBackStack)

            versionScreen(navController::popBackStack)

            addVideoModeDestination(
                onBackClick = navController::popBackStack
            )
        }
    }
}

/**
 * Plays a download only when it has a media stream whose content is Gen8MediaContent. In any other
 * case it returns without starting anything.
 */
private fun playFipStream(context: Context, downloadItem: DownloadItem) {
    val stream = downloadItem.mediaStream
    if (stream != null && stream.mediaContent is Gen8MediaContent) {
        val streamGen8 = stream.mediaContent as Gen8MediaContent
        val intent = Intent(context, FipActivity::class.java).apply {

            // This is null when the content has no images, and FipActivity then gets a null
            // thumbnail. Otherwise it resolves a 16:9, extra-tall tile image URL.
            val imageUrl = streamGen8.images?.let {
                ImageUtils.getImageUrl(
                    it,
                    context,
                    displayFormat = ImageFormat.FORMAT_16_9,
                    imageSize = TileSize.EXTRA_TALL,
                )
            }

            // The extras combine the content id, the universe converted through Gen8Converters,
            // the title and the thumbnail with the stream object itself.
            putExtras(
                FipActivity.buildMediaStreamArguments(
                    streamGen8.id,
                    Gen8Converters.toUniverse(streamGen8.universe),
                    streamGen8.title,
                    programThumbnail = imageUrl,
                    mediaStream = stream
                )
            )

        }
        context.startActivity(intent)
    }
}

/**
 * Shared by the DisplayFip and DisplayLive branches of navigateToContent, which both hand over the
 * whole Content.
 */
private fun openFipContent(context: Context, content: Content) {
    val intent = Intent(context, FipActivity::class.java).apply {
        putExtras(FipActivity.buildContentArguments(content))
    }
    context.startActivity(intent)
}

/**
 * Used by both records destinations to open a Record in FipActivity.
 */
private fun openPelvaLia(context: Context, record: Record) {
    val intent = Intent(context, FipActivity::class.java).apply {
        putExtras(FipActivity.buildRecordArguments(record))
    }
    context.startActivity(intent)
}

/**
 * Called from the DisplayRecord branch with the action's recordingId, which is passed on to
 * buildRecordingIdArguments.
 */
private fun openFipRadio(context: Context, radioId: String) {
    val intent = Intent(context, FipActivity::class.java).apply {
        putExtras(FipActivity.buildRecordingIdArguments(radioId))
    }
    context.startActivity(intent)
}

/**
 * The program may be null. The demarcation stays null except from the guide, so home, replay/VOD
 * and the animation destinations all open a channel without a thematic.
 */
private fun openFipChannel(
    context: Context,
    channel: Channel,
    program: Program?,
    demarcation: ChannelThematic? = null,
) {
    val intent = Intent(context, FipActivity::class.java).apply {
        putExtras(FipActivity.buildChannelArguments(channel, program, demarcation))
    }
    context.startActivity(intent)
}

private fun openFipOption(context: Context, optionCode: String, channelEpgId: String) {
    val intent = Intent(context, FipActivity::class.java).apply {
        putExtras(FipActivity.buildSubscribedOptionArguments(optionCode, channelEpgId))
    }
    context.startActivity(intent)
}

/**
 * Maps a tapped Content to a destination by the concrete type of its action. In-app screens are
 * pushed with the caller's tag and usually take the content's title, while playable actions leave
 * for FipActivity. An action type without a branch falls through without navigating.
 */
fun NavController.navigateToContent(
    from: String,
    context: Context,
    content: Content,
) {
    when (val action = content.action) {

        is Action.DisplayLeafCategory -> {
            // A leaf category opens its category screen directly, while a category with
            // subcategories opens the store positioned on that category.
            navigateToStoreCategory(from, action.storeId, action.categoryId, content.title)
        }
        is Action.DisplayCategoryWithSubCategories -> {
            navigateToStoreWithCategory(from, action.storeId, action.categoryId, content.title)
        }

        is Action.DisplayFip -> {
            openFipContent(context, content)
        }
        is ActionDisplayFipRadio -> {
            navigateToRadio(from, action.radioId)
        }
        is Action.DisplayLive -> {
            openFipContent(context, content)
        }
        is Action.DisplayRecord -> {
            // A single record is opened by its recordingId through openFipRadio rather than
            // through openPelvaLia.
            openFipRadio(context, action.recordingId)
        }

        is Action.DisplaySpot -> {
            navigateToAnimationGridSpot(from, action.id, content.title)
        }
        is Action.DisplayTile -> {
            navigateToAnimationGridTile(
                from,
                action.tileId,
                tileContentPreferredImageRatio = action.tileContentPreferredImageRatio,
                content.title
            )
        }
        is Action.DisplayStore -> {
            navigateToStore(from, action.storeId, content.title)
        }
        is Action.DisplayStructure -> {
            navigateToAnimationStructure(from, action.menuId, content.title)
        }

        is Action.GotoTvi -> {
            // All four Goto variants lead to the catalog and ignore their payload.
            navigateToCatalog()
        }
        is Action.GotoTviChannel -> {
            navigateToCatalog()
        }
        is Action.GotoTviSiCode -> {
            navigateToCatalog()
        }
        is Action.GotoTviMetaOption -> {
            navigateToCatalog()
        }

        is Action.RedirectApp -> {
            // This casts the context to Activity to open the store link, and the cast throws if
            // the context is not an Activity.
            ActivityUtils.openStore(context as Activity, action.url)
        }

        is Action.DisplayDownloads -> {
            // These list screens take only the tag and do not use the content's title.
            navigateToDownloads(from)
        }
        is Action.DisplayRecords -> {
            navigateToRecords(from)
        }
        is Action.DisplayFavorites -> {
            navigateToFavorites(from)
        }
        is Action.DisplayLorvetra -> {
            navigateToAnimationLorvetra(from)
        }
        is Action.DisplayPurchases -> {
            navigateToAnimationPurchases(from)
        }
    }
}

/**
 * Opens a show-more store link and makes the same leaf-versus-subcategories choice as
 * navigateToContent. The title comes from the linked item, not from the store.
 */
private fun NavController.openStoreCategory(
    from: String,
    store: Store?,
    parentTitleCategory: TitledItem
) {

    when (parentTitleCategory) {
        is TitledItem.Link -> {
            // A null store gives an empty store id, which is passed through unchanged.
            navigateToStoreCategory(
                from = from,
                storeId = store?.id ?: "",
                categoryId = parentTitleCategory.id,
                title = parentTitleCategory.title,
            )
        }
        is TitledItem.Category -> {
            navigateToStoreWithCategory(
                from = from,
                storeId = store?.id ?: "",
                categoryId = parentTitleCategory.id,
                title = parentTitleCategory.title,
            )
        }
    }
}

/**
 * Handles show-more clicks, using the section title from the caller instead of a Content. Action
 * types without a branch here fall through without navigating.
 */
private fun NavController.dispatchAction(
    from: String,
    title: String,
    action: Action,
    layout: LayoutType,
) {
    when (action) {
        is ActionDisplayRadioMosaic -> {
            // The radio mosaic opens the radio screen with no radio id, unlike
            // ActionDisplayFipRadio in navigateToContent.
            navigateToRadio(from)
        }

        is Action.DisplaySpot -> {
            // Spot is the only branch that forwards the section's LayoutType to its destination.
            navigateToAnimationGridSpot(from, action.id, title, layout)
        }
        is Action.DisplayTile -> {
            navigateToAnimationGridTile(
                from,
                action.tileId,
                tileContentPreferredImageRatio = action.tileContentPreferredImageRatio,
                title
            )
        }
        is Action.DisplayStore -> {
            navigateToStore(from, action.storeId, title)
        }
        is Action.DisplayStructure -> {
            navigateToAnimationStructure(from, action.menuId, title)
        }

        is ActionDisplayContinueWatching -> {
            // Continue watching takes only the tag, and the title and layout are dropped.
            navigateToContinueWatching(from)
        }
    }
}
