/*
 * Defines the fixed set of named arguments for the VOD offer-selection flow, each pairing a bundle
 * key with a NavType. The same objects read and write bundle values, pull a string value out of
 * SelectOfferVODNavArgs and declare navigation arguments, so keys stay consistent between routes
 * and bundles.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavType
import androidx.navigation.navArgument

sealed class NavArgument(val name: String, private val type: NavType<*>) {
    fun readFromBundle(bundle: Bundle): Any? = type.get(bundle, name)

    /**
     * The value comes back as a string: OfferType gives its enum ordinal, numbers are converted to
     * text, and a missing part yields null.
     */
    fun getValueFrom(args: SelectOfferVODNavArgs): String? = when (this) {
        OfferType -> args.offerType?.ordinal?.toString()
        GroupId -> args.groupId
        ProviderId -> args.providerId
        EpisodeNumber -> args.contentTitle?.episodeNumber?.toString()
        MainTitle -> args.contentTitle?.mainTitle
        SeasonNumber -> args.contentTitle?.seasonNumber?.toString()
    }

    /**
     * The value must match the argument's type: an Int? for IntNavType arguments and a String for
     * the rest.
     */
    @Suppress("UNCHECKED_CAST")
    fun writeToBundle(bundle: Bundle, value: Any?) = (type as NavType<Any?>).put(bundle, name, value)

    data object OfferType : NavArgument("offerType", IntNavType)
    data object GroupId : NavArgument("groupId", NavType.StringType)
    data object ProviderId : NavArgument("providerId", NavType.StringType)
    data object MainTitle : NavArgument("mainTitle", NavType.StringType)
    data object SeasonNumber : NavArgument("seasonNumber", IntNavType)
    data object EpisodeNumber : NavArgument("episodeNumber", IntNavType)

    fun toNamedNavArgument(nullable: Boolean): NamedNavArgument = navArgument(name) {
        type = this@NavArgument.type
        this.nullable = nullable
    }
}
