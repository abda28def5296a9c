/*
 * Turns content option groups into flat offer rows, then derives shared values and price labels
 * from those rows for display. toOfferItemModels applies buyability filters to each group's VOD
 * and pack offers. getSingleVodPromotion applies the same filters to pick a promotion. The
 * getCommon and getPriceTextProvider helpers each return a value only when every row agrees on it.
 * describeCastings builds one casting sentence from string resources.
 */
package app.extension

import android.content.Context
import app.base.ResourceIds
import app.offer.quality.formatDuration as formatOfferDuration
import app.offer.quality.OfferType
import app.offer.quality.PurchaseMode
import app.extension.StoreExtension.getStoreImageUrl
import app.vod.offer.ContentOptionGroup
import com.dalrera.android.tv.gen8.model.Casting
import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion
import com.dalrera.android.tv.gen8.model.filterActors
import com.dalrera.android.tv.gen8.model.filterDirectors
import com.dalrera.android.tv.gen8.model.filterSoundtracks
import com.dalrera.android.tv.gen8.model.filterWriters
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel

/**
 * Joins with ", ", and an empty list gives "". The separator is added only once the builder holds
 * text, so ["", "b"] gives "b" with no leading comma.
 */
fun List<String>.joinWithComma(): String {
    val builder = StringBuilder()
    if (this.isNotEmpty()) {
        for (father in this) {
            if (builder.isNotEmpty()) {
                builder.append(", ")
            }
            builder.append(father)
        }
    }
    return builder.toString()
}


/**
 * Groups keep their input order, and within each group the VOD rows come before the pack rows. A
 * missing group id, store id or store name becomes "", while iconUrl stays null when there is no
 * store.
 */
fun List<ContentOptionGroup>.toOfferItemModels(context: Context): List<OfferItemModel> {
    return mapNotNull { it ->
        val groupId = it.groupId ?: "" // safe default
        val providerId = it.store?.id ?: ""
        val providerName = it.store?.name ?: ""
        val iconUrl = it.store?.getStoreImageUrl(context)

        (it.vodOffers.filter { vodOffer ->
            vodOffer.isInPackRented || vodOffer.isEstOwned
        }.map { vodOffer ->
            OfferItemModel(
                groupId = groupId,
                offerId = vodOffer.offerId,
                productId = it.productId,
                title = it.title,
                providerId = providerId,
                providerName = providerName,
                offerType = if (vodOffer.isInPackRented) PurchaseMode.RENT else PurchaseMode.PURCHASE,
                offerContext = OfferType.VOD,
                definition = vodOffer.definition,
                catalogPrice = vodOffer.catalogPrice,
                currentPrice = vodOffer.currentPrice,
                rentalDuration = vodOffer.rentalDuration,
                audioVersion = vodOffer.audioVersion,
                iconUrl = iconUrl,
                promotion = vodOffer.promotion
            )
        } + it.packOffers
            .filter { packOffer ->
                packOffer.isSimpleBuyable || packOffer.isEstBuyable
            }.map { packOffer ->
                OfferItemModel(
                    groupId = groupId,
                    offerId = packOffer.offerId,
                    productId = it.productId,
                    title = it.title,
                    providerId = providerId,
                    providerName = providerName,
                    offerType =
                        if (packOffer.isSimpleBuyable)
                            PurchaseMode.RENT
                        else
                            PurchaseMode.PURCHASE,
                    offerContext = OfferType.PACK,
                    definition = packOffer.definition,
                    catalogPrice = packOffer.catalogPrice,
                    currentPrice = packOffer.currentPrice,
                    rentalDuration = packOffer.rentalDuration,
                    audioVersion = "",
                    iconUrl = iconUrl,
                    promotion = packOffer.promotion
                )
            }).toList()
    }.flatten()
}

/**
 * Keeps the list's size and order, replacing only the elements that match the condition with the
 * mapper's result.
 */
fun <T> List<T>.mapIf(condition: (T) -> Boolean, mapper: (T) -> T): List<T> {
    return this.map { t ->
        if (condition(t)) {
            return@map mapper(t)
        } else {
            return@map t
        }
    }
}

/**
 * Has offers of the same type
 */
fun List<OfferItemModel>.getCommonType(): PurchaseMode? {
    // Returns null for an empty list or when any row differs. For example, [RENT, RENT] gives
    // RENT, but [RENT, PURCHASE] gives null.
    return firstOrNull()?.offerType?.takeIf { catalogType ->
        all { offer ->
            offer.offerType == catalogType
        }
    }
}

/**
 * Has offers of the same provider Id
 */
fun List<OfferItemModel>.getCommonTitle(): String? {
    // Returns the first row's providerId only if every row carries that same providerId.
    // Otherwise, and for an empty list, it returns null.
    return firstOrNull()?.providerId?.takeIf { providerId ->
        all { offer ->
            offer.providerId == providerId
        }
    }
}

/**
 * Does not compare on provider id, but only on group Id
 */
fun List<OfferItemModel>.getCommonProviderName(): String? {
    // Returns null for an empty list or when any groupId differs from the first one.
    return firstOrNull()?.groupId?.takeIf { groupId ->
        all { offer ->
            offer.groupId == groupId
        }
    }
}

/**
 * Returns a function instead of a string so that resources are looked up only when a Context is
 * supplied.
 */
fun List<OfferItemModel>.getPriceTextProvider(): (Context) -> String? {

    /**
     * if multiple catalogs embed offers of different rental durations, only return non null duration
     * if all offers belong to the same one
     */
    val duration = firstOrNull()?.rentalDuration?.takeIf { rentalDuration ->
        all { offer ->
            offer.rentalDuration == rentalDuration
        }
    }

    /**
     * if multiple catalogs embed offers with different types, only return non null type
     * if all offers belong to the same one
     */
    val offer = getCommonType()

    // Cases are checked in order. RENT with a shared duration is formatted, for example two rows
    // both with duration 48 give formatDuration(context, 48). RENT with mixed or null durations
    // gets the rent label. PURCHASE gets the purchase label. A null common type from mixed or no
    // rows falls through to the unknown label.
    return when {
        offer == PurchaseMode.RENT && duration == null -> {
            { context: Context -> getFreeLabel(context) }
        }

        offer == PurchaseMode.RENT && duration != null -> {
            { context: Context -> formatPrice(duration, context) }
        }

        offer == PurchaseMode.PURCHASE -> {
            { context: Context -> getPurchaseLabel(context) }
        }

        else -> {
            { context: Context -> getUnknownLabel(context) }
        }
    }
}

private fun getUnknownLabel(context: Context) = context.resources.getString(ResourceIds.offer_label_unknown)
private fun getPurchaseLabel(context: Context) = context.resources.getString(ResourceIds.offer_label_purchase)
private fun getFreeLabel(context: Context) = context.resources.getString(ResourceIds.offer_label_rent)
/**
 * Delegates to formatDuration from the offer quality package, which is imported here as
 * formatOfferDuration.
 */
private fun formatPrice(duration: Long, context: Context) = formatOfferDuration(context, duration)

/**
 * Uses the same filters as toOfferItemModels, so only offers that would become rows contribute
 * promotions.
 */
fun List<ContentOptionGroup>.getSingleVodPromotion(): ContentOptionVodPromotion? {
    val promotions = mutableListOf<ContentOptionVodPromotion>()
    forEach {
        // À l'achat (promo portée en vodOffers)
        val vodPromotions = it.vodOffers
            .filter { offer ->
                (offer.isInPackRented || (offer.isEstOwned))
            }
            .mapNotNull { offer ->
                offer.promotion
            }

        // À l'abonnement (promo portée en packOffers)
        val packPromotions = it.packOffers
            .filter { offer ->
                (offer.isSimpleBuyable || offer.isEstBuyable)
            }.mapNotNull { offer ->
                offer.promotion
            }

        promotions.addAll(vodPromotions + packPromotions)
    }
    // On suppose qu'on n'a qu'une promo globale pour tout le programme
    // on déduplique en travaillant sur les identifiants
    val alreadySeen = HashSet<String?>()
    // HashSet.add returns false for an id already seen, so only the first promotion per id is
    // kept, and all null ids count as one. singleOrNull then gives null when no promotion or two
    // distinct ids remain. For example, ids A and A return the first A, while A and B return null.
    val singlePromotion = promotions
        .filter { p -> alreadySeen.add(p.id) }
        .singleOrNull()

    return singlePromotion
}

/**
 * Sections are added in a fixed order: directors, writers, actors, then soundtracks. Names inside
 * a section are joined with ", ". The separator resource is inserted only between non-empty
 * sections, and an empty list returns "".
 */
fun List<Casting>.describeCastings(context: Context): String {
    var result = ""

    val directorsAsString = filterDirectors()
        .joinToString(", ") { it.getPrimaryCastName() }
    if (directorsAsString.isNotEmpty()) {
        result += context.getString(ResourceIds.casting_directors, directorsAsString)
    }

    val writersAsString = filterWriters()
        .joinToString(", ") { it.getSecondaryCastName() }
    if (writersAsString.isNotEmpty()) {
        if (result.isNotEmpty()) {
            result += context.getString(ResourceIds.casting_separator)
        }
        result += context.getString(ResourceIds.casting_writers, writersAsString)
    }

    val actorsAsString = filterActors()
        .joinToString(", ") { it.getCastWithRole(this) }
    if (actorsAsString.isNotEmpty()) {
        if (result.isNotEmpty()) {
            result += context.getString(ResourceIds.casting_separator)
        }
        result += context.getString(ResourceIds.casting_actors, actorsAsString)
    }

    val soundTracksAsString = filterSoundtracks()
        .joinToString(", ") { it.getCastDisplayName() }
    if (soundTracksAsString.isNotEmpty()) {
        if (result.isNotEmpty()) {
            result += context.getString(ResourceIds.casting_separator)
        }
        result += context.getString(ResourceIds.casting_soundtracks, soundTracksAsString)
    }
    return result
}

private fun Casting.getPrimaryCastName(): CharSequence {
    return fullName
}

private fun Casting.getSecondaryCastName(): CharSequence {
    return fullName
}

private fun Casting.getCastWithRole(casting: List<Casting>): CharSequence {
    val role = actorRole
    // Yields "Name (Role)" when actorRole is set, and the plain fullName otherwise.
    return if (role != null) {
        "$fullName" + " (${role})"
    } else {
        fullName
    }
}

private fun Casting.getCastDisplayName(): CharSequence {
    return fullName
}
