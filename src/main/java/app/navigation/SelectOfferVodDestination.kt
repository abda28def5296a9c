package app.navigation

import android.net.Uri
import androidx.navigation.NamedNavArgument

/**
 * The steps of renting or buying a VOD: a first empty step that redirects, the choice of the
 * content's version (group), of rental or purchase, of the provider, the summary, and the terms of
 * sale. Every step takes the same optional arguments ([NavArgument]); a route carries those set.
 */
enum class SelectOfferVodDestination(private val path: String) {
    INIT("select_offer_vod"),
    SELECT_CONTENT("select_offer_vod/content"),
    SELECT_OFFERS_TYPE("select_offer_vod/type"),
    SELECT_PROVIDER("select_offer_vod/provider"),
    RECAP("select_offer_vod/recap"),
    CGV("select_offer_vod/cgv");

    private val navArguments: List<NavArgument>
        get() = listOf(NavArgument.GroupId, NavArgument.OfferType, NavArgument.ProviderId, NavArgument.MainTitle, NavArgument.SeasonNumber, NavArgument.EpisodeNumber)

    /** The route pattern of the step, e.g. "select_offer_vod/recap?groupId={groupId}&...". */
    val route: String
        get() = path + navArguments.joinToString("&", prefix = "?") { "${it.name}={${it.name}}" }

    val arguments: List<NamedNavArgument>
        get() = navArguments.map { it.toNamedNavArgument(nullable = true) }

    /** The route of the step with the arguments given (those not set are left out). */
    fun buildRoute(args: SelectOfferVODNavArgs): String =
        path + navArguments.mapNotNull { a -> a.getValueFrom(args)?.let { "${a.name}=${Uri.encode(it)}" } }
            .joinToString("&", prefix = "?")

    fun withArgs(args: SelectOfferVODNavArgs): String = buildRoute(args)
}
