/*
 * Turns the web-service response models into the client's domain models and entity types, using
 * stateless functions grouped in the Gen8Converters object. Composite converters such as
 * toContent, toContentDetails, toStructure and toStore call the smaller ones for images, streams,
 * seasons, casting, notations and actions. When one of those smaller converters returns null,
 * mapNotNull drops that element from the list. Free-text codes from the service (layouts, pictos,
 * definitions, contexts, universes, roles, action types) become enums or sealed classes, with
 * either a fallback value or null for unknown input. Store data goes through two steps:
 * toStoreData builds the entity, and toStore rebuilds the model from that entity.
 */
package app.gen8.convert

import entity.ContentSource
import entity.StoreImage
import entity.StoreSiCode
import entity.SvodSubscription

import app.content.ContinueWatching
import app.content.Definition
import app.content.ContentType
import app.content.Menu2
import app.content.Provider
import app.content.Picto
import app.content.LayoutType
import app.content.Structure
import app.content.TitledItem
import app.content.Universe

import org.slf4j.LoggerFactory

import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Casting
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.Gen8Stream
import com.dalrera.android.tv.gen8.model.Image
import com.dalrera.android.tv.gen8.model.MediaInfo
import com.dalrera.android.tv.gen8.model.Notation
import com.dalrera.android.tv.gen8.model.Season
import com.dalrera.android.tv.gen8.model.Spot
import com.dalrera.android.tv.gen8.model.Store
import com.dalrera.android.tv.gen8.model.StoreTheme
import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion
import com.dalrera.android.tv.gen8.ws.animation.model.MenuWsModel
import com.dalrera.android.tv.gen8.ws.animation.model.SpotWsModel
import com.dalrera.android.tv.gen8.ws.animation.model.StructureWsModel
import com.dalrera.android.tv.gen8.ws.content.model.CastingWsModel
import com.dalrera.android.tv.gen8.ws.content.model.ContentDetailWsModel
import com.dalrera.android.tv.gen8.ws.content.model.SeasonWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaActionIdsWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaActionWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaContentWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaImageWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaMediaInfoWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaNotationWsModel
import com.dalrera.android.tv.gen8.ws.model.GaiaStreamWsModel
import com.dalrera.android.tv.gen8.ws.store.model.CategoryWsModel
import com.dalrera.android.tv.gen8.ws.store.model.StoreThemeWsModel
import com.dalrera.android.tv.gen8.ws.store.model.StoreWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.ContentOptionPromotionWsModel
import com.dalrera.android.tv.gen8.ws.transaction.model.SvodSubscriptionWsModel

import java.text.Normalizer
import java.util.Locale

private val logger = LoggerFactory.getLogger("Gen8Converters")

object Gen8Converters {

// Returns null when the notation has no source, because the provider is derived from it;
// toContentDetails then drops that notation from its list.
fun toNotation(m: GaiaNotationWsModel) : Notation? {
    return m.source?.let { source ->
        Notation(Provider.fromValue(source), m.pressRating, m.spectatorRating, m.description)
    }
}

// Matching is exact and case-sensitive, so "Mosaic" or "small_rail" fall through to UNKNOWN. A
// null layout is replaced by "unknown", which matches no branch and also yields UNKNOWN, so the
// result is never null.
fun toSpotLayout(layout: String?) : LayoutType {
    return when (layout ?: "unknown") {
        "mosaic" -> LayoutType.MOSAIC
        "highlightBanner" -> LayoutType.HIGHLIGHT_BANNER
        "smallRail" -> LayoutType.SMALL
        "smallRailLive"-> LayoutType.LIVE
        "tallRail" -> LayoutType.TALL
        "extraTallRail" -> LayoutType.EXTRA_TALL
        "extraSmallRail"-> LayoutType.EXTRA_SMALL
        "poster" -> LayoutType.POSTER
        "mosaic_untitled"-> LayoutType.MOSAIC_UNTITLED
        "circular"-> LayoutType.CIRCULAR
        "onfy"-> LayoutType.ONFY
        "rail_16_9"-> LayoutType.RAIL_16_9
        "rail_16_9_edito"-> LayoutType.RAIL_16_9_EDITO
        "rail_16_9_untitled" -> LayoutType.RAIL_16_9_UNTITLED
        "rail_1_1"-> LayoutType.RAIL_1_1
        "rail_2_3"-> LayoutType.RAIL_2_3
        "rail_tall_16_9"-> LayoutType.RAIL_TALL_16_9
        "rail_tall_2_3"-> LayoutType.RAIL_TALL_2_3
        "railTrailer"-> LayoutType.RAIL_TRAILER
        "railApplicationsSquareSmall"-> LayoutType.RAIL_APPLICATION_SQUARE_SMALL
        "railApplicationSquare"-> LayoutType.RAIL_APPLICATION_SQUARE
        "railApplication"-> LayoutType.RAIL_APPLICATION
        "railTopPrograms"-> LayoutType.RAIL_TOP_PROGRAMS
        "railThematic"-> LayoutType.RAIL_THEMATIC
        else -> LayoutType.UNKNOWN
    }
}

// The code is lowercased first, so "VOST" and "vost" both give VOST; null or unlisted codes return
// null, and toMediaInfo filters them out.
fun toPicto(picto: String?) : Picto? {
    return when (picto?.lowercase(Locale.ROOT)) {
        "vo" -> Picto.VO
        "vost" -> Picto.VOST
        "vf" -> Picto.VF
        "ad" -> Picto.AD
        "sme" -> Picto.SME
        else -> null
    }
}

// Uses the same case-insensitive matching as toPicto but never returns null: null or unknown
// values give DEF_UNKNOWN, so MediaInfo always carries a definition.
fun toDefinition(definition: String?) : Definition {
    return when (definition?.lowercase(Locale.ROOT)) {
        "4k" -> Definition.DEF_4K
        "hd" -> Definition.DEF_HD
        "sd" -> Definition.DEF_SD
        else -> Definition.DEF_UNKNOWN
    }
}

// Compares the string with each ContentType value in the listed order, ignoring case, and returns
// the first match. An unmatched context yields null rather than a default, so callers keep the
// context nullable.
fun toContext(context: String) : ContentType? {
    return if (ContentType.EPG.value.equals(context, ignoreCase = true)) ContentType.EPG
    else if (ContentType.SVOD.value.equals(context, ignoreCase = true)) ContentType.SVOD
    else if (ContentType.TVOD.value.equals(context, ignoreCase = true)) ContentType.TVOD
    else if (ContentType.REPLAY.value.equals(context, ignoreCase = true)) ContentType.REPLAY
    else if (ContentType.NPVR.value.equals(context, ignoreCase = true)) ContentType.NPVR
    else if (ContentType.LIVE.value.equals(context, ignoreCase = true)) ContentType.LIVE
    else if (ContentType.ADULT.value.equals(context, ignoreCase = true)) ContentType.ADULT
    else null
}

// Case-insensitive like toContext, but always returns a value: anything that is not the PROVIDER
// value, unknown strings included, ends up as AGGREGATE.
fun toUniverse(universe: String) : Universe {
    return if (Universe.AGGREGATE.value.equals(universe, ignoreCase = true)) Universe.AGGREGATE
    else if (Universe.PROVIDER.value.equals(universe, ignoreCase = true)) Universe.PROVIDER
    else Universe.AGGREGATE
}

// Lowercases the role before matching, so "Actor" maps to ACTOR. Several source spellings share
// one role, for example "soundtrack" and "musique" both give SOUNDTRACK, and unlisted roles give
// OTHER.
fun toCastingRole(role: String) : Casting.Role {
    return when (role.lowercase(Locale.ROOT)) {
        "director" -> Casting.Role.DIRECTOR
        "actor" -> Casting.Role.ACTOR
        "presenter" -> Casting.Role.PRESENTER
        "writer" -> Casting.Role.WRITER
        "creator" -> Casting.Role.CREATOR
        "scriptmaker" -> Casting.Role.DIRECTOR
        "soundtrack" -> Casting.Role.SOUNDTRACK
        "musique" -> Casting.Role.SOUNDTRACK
        else -> Casting.Role.OTHER
    }
}

// Builds a lowercase, dash-separated slug without accents or special characters
fun toSlug(s: String) : String {
    // NFD splits an accented letter into its base letter plus a combining mark, e.g. "é" into "e"
    // and an accent, so the next regex can strip the marks (Unicode category Mn).
    val decomposed = Normalizer.normalize(s, Normalizer.Form.NFD)
    val withoutAccent = Regex("\\p{Mn}+").replace(decomposed, "")
    // Trace for "Séries & Films!": accent removal gives "Series & Films!", which is lowercased.
    // The first regex drops "&" and "!", leaving "series  films" with two spaces, and the second
    // turns that run into one dash, giving "series-films". Because every run collapses to a single
    // dash, trimming one leading and one trailing dash is enough.
    return withoutAccent.lowercase(Locale.ROOT)
        .let { lowercased -> Regex("[^A-Za-z0-9 -]+").replace(lowercased, "") }
        .replace(Regex("[^A-Za-z0-9]+"), "-")
        .replace(Regex("^-"), "")
        .replace(Regex("-$"), "")
}

// Emits one StoreSiCode per SVOD id, each repeating the store id, the lowercased type and the
// adult flag; two ids give two codes, and a null id list gives an empty list.
fun toTviSvodList(m: StoreWsModel) : List<StoreSiCode> {
    return m.tviSvodIds?.map { svodId -> StoreSiCode(m.id, svodId, m.type.lowercase(Locale.ROOT), m.adult) } ?: emptyList()
}

fun toSvodSubscription(m : SvodSubscriptionWsModel) : SvodSubscription {
    return SvodSubscription(
        m.id
    )
}

// Returns null when the model, its type or its id block is missing, when the type is not listed,
// or when the chosen branch finds a required id missing. Only displayPlayer and displayFip read
// universe. The three types "displayContent", "displaySpot" and "displayContentList" all build
// DisplaySpot from spotId.
fun toAction(m: GaiaActionWsModel?, universe: String?) : Action? {
    if (m == null) {
        return null
    }
    val actionType = m.actionType ?: return null
    // Types that read no ids, such as displayFavorites, are still rejected when actionIds is null,
    // because this check runs before the type is examined.
    val actionIds = m.actionIds ?: return null
    return when (actionType) {
        "displayPlayer" -> toDisplayPlayerAction(actionIds, universe)
        "displayContent", "displaySpot", "displayContentList" -> toDisplaySpotAction(actionIds)
        "displayFavorites" -> Action.DisplayFavorites
        "displayPurchases" -> Action.DisplayPurchases
        "displayDownloads" -> Action.DisplayDownloads
        "displayRecord" -> toDisplayRecordAction(actionIds)
        "displayRecords" -> Action.DisplayRecords
        "displayLorvetra" -> Action.DisplayLorvetra
        "displayStore" -> toDisplayStoreAction(actionIds)
        "displayCategory" -> toDisplayCategoryAction(actionIds)
        "displayFip" -> toDisplayFipAction(actionIds, universe)
        "displayBRContent" -> toDisplayTileAction(actionIds)
        "deepLink" -> toDeepLinkAction(actionIds)
        "appDeeplink" -> toAppDeepLinkAction(actionIds)
        "goToTvi" -> toGotoTviAction(actionIds)
        "displayLive" -> toDisplayLiveAction(actionIds)
        "displayStructure" -> toDisplayStructureAction(actionIds)
        "redirectApp" -> toRedirectAppAction(actionIds)
        else -> null
    }
}

// Only a model whose isValid is true is converted, otherwise null. The !! on id, price and dates
// throw NullPointerException if any of them is null, so this conversion depends on isValid
// covering those fields.
fun toVodPromotion(m: ContentOptionPromotionWsModel) : ContentOptionVodPromotion? {
    if (m.isValid) {
        return ContentOptionVodPromotion(
            m.id!!,
            m.title,
            m.description,
            m.currentPrice!!,
            m.beginDate!!,
            m.endDate!!,
            m.maxAllowedPerPromotion,
            m.availabilityPerPromotion,
            m.maxAllowedPerCustomer,
            m.availabilityPerCustomer
        )
    }
    return null
}

fun toMenu(m: MenuWsModel) : Menu2 {
    return Menu2(
        m.id,
        m.title
    )
}

// A url is required, and without one null is returned; appId is passed as it stands, even if null.
fun toAppDeepLinkAction(m: GaiaActionIdsWsModel): Action.AppDeepLink? {
    return m.url?.let {
        Action.AppDeepLink(
            m.appId,
            it
        )
    }
}

// Only an exact, case-sensitive "Products" makes a Link. Any other action type, including null or
// "products", makes a Category; both are keyed by actionId.
fun toCategory(m: CategoryWsModel): TitledItem {
    return if (m.actionType == "Products") {
        TitledItem.Link(m.actionId, m.title)
    } else {
        TitledItem.Category(m.actionId, m.title)
    }
}

// Computes the slug from the name once here, and toStore copies it rather than recomputing. Images
// rejected by toStoreImage are dropped, and a null image list or theme gives an empty list or a
// null theme.
fun toStoreData(m: StoreWsModel): entity.Store {
    return entity.Store(
        m.id,
        m.name,
        toSlug(m.name),
        m.type.lowercase(Locale.ROOT),
        m.images?.mapNotNull { image -> toStoreImage(image) } ?: emptyList(),
        m.theme?.let { theme -> toStoreThemeData(theme) },
        m.adult
    )
}

// Images are mapped without filtering because toStoreData already removed the invalid ones before
// the entity was built.
fun toStore(d: entity.Store): Store {
    return Store(
        d.id,
        d.name,
        d.slugifiedName,
        d.type,
        d.images.map { image -> toImageModel(image) },
        d.theme?.let { theme -> toStoreTheme(theme) },
        d.isAdult
    )
}

fun toStoreTheme(d: entity.StoreTheme): StoreTheme {
    return StoreTheme(
        d.homeColor,
        d.gradientColor
    )
}

// Same rule as toAppDeepLinkAction: null without a url, and appId passed as it stands.
fun toRedirectAppAction(m: GaiaActionIdsWsModel): Action.RedirectApp? {
    return m.url?.let {
        Action.RedirectApp(
            m.appId,
            it
        )
    }
}

// Null lists become empty lists. Pictos that toPicto does not recognise are dropped, so the picto
// list can be shorter than the input.
fun toMediaInfo(m: GaiaMediaInfoWsModel) : MediaInfo {
    return MediaInfo(
        m.pictos?.mapNotNull { picto -> toPicto(picto) } ?: emptyList(),
        m.languages ?: emptyList(),
        m.subtitles ?: emptyList(),
        toDefinition(m.definition)
    )
}

// Same validity gate as toStoreImage but builds the model Image; the !! on url and format rely on
// isValid having checked them.
fun toImage(m: GaiaImageWsModel): Image? {
    return if (m.isValid) {
        Image(
            m.url!!,
            m.format!!,
            m.withTitle
        )
    } else {
        null
    }
}

fun toStoreImage(m: GaiaImageWsModel): StoreImage? {
    return if (m.isValid) {
        StoreImage(
            m.url!!,
            m.format!!,
            m.withTitle
        )
    } else {
        null
    }
}

fun toImageModel(d: StoreImage): Image {
    return Image(
        d.url,
        d.format,
        d.withTitle
    )
}

// Picks the most specific target in priority order: optionId, then serviceId, then channelId, else
// the plain GotoTvi object. For example, a model with both serviceId and channelId yields
// GotoTviSiCode. Never returns null.
fun toGotoTviAction(m: GaiaActionIdsWsModel): Action {
    val optionId = m.optionId
    return if (optionId != null) {
        Action.GotoTviMetaOption(
            optionId
        )
    } else {
        val serviceId = m.serviceId
        if (serviceId != null) {
            Action.GotoTviSiCode(
                serviceId
            )
        } else {
            m.channelId?.let {
                Action.GotoTviChannel(
                    it
                )
            } ?: Action.GotoTvi
        }
    }
}

// Invalid castings give null. The role string passes through toCastingRole, so unknown roles
// become OTHER, and images rejected by toImage are dropped.
fun toCasting(m: CastingWsModel): Casting? {
    return if (m.isValid) {
        Casting(
            m.id!!,
            m.fullName!!,
            toCastingRole(m.role!!),
            m.actorRole,
            m.sequence,
            m.images?.mapNotNull { image -> toImage(image) } ?: emptyList()
        )
    } else {
        null
    }
}

fun toContentRecord(source: ContentSource): ContinueWatching {
    return ContinueWatching(
        source.productId,
        source.plurimediaId,
        source.duration,
        source.watchingOffset,
        source.language,
        source.subtitlesLanguage,
        source.seriesId,
        source.seasonId
    )
}

fun toStoreThemeData(m: StoreThemeWsModel): entity.StoreTheme {
    return entity.StoreTheme(
        m.homeColor,
        m.gradientColor
    )
}

fun toDeepLinkAction(m: GaiaActionIdsWsModel): Action.DeepLink? {
    return m.url?.let { Action.DeepLink(it) }
}

// Needs both a contentId and a non-null universe; if either is missing, the result is null. The
// universe string goes through toUniverse, so an unknown value becomes AGGREGATE instead of
// failing.
fun toDisplayFipAction(m: GaiaActionIdsWsModel, universe: String?): Action.DisplayFip? {
    val contentId = m.contentId
    return if (contentId != null) {
        universe?.let {
            Action.DisplayFip(
                contentId,
                toUniverse(it)
            )
        }
    } else {
        null
    }
}

// A missing tileId yields null; a missing preferred image ratio defaults to "16/9".
fun toDisplayTileAction(m: GaiaActionIdsWsModel): Action.DisplayTile? {
    return m.tileId?.let {
        Action.DisplayTile(
            it,
            m.preferredImageRatio ?: "16/9"
        )
    }
}

fun toDisplayLiveAction(m: GaiaActionIdsWsModel) : Action.DisplayLive? {
    return m.channelId?.let { Action.DisplayLive(it) }
}

fun toDisplayStructureAction(m: GaiaActionIdsWsModel) : Action.DisplayStructure? {
    return m.menuId?.let { Action.DisplayStructure(it) }
}

// Only spots are filtered: a spot rejected by toSpot is dropped, while every menu is kept. Null
// lists become empty, and updateAt is passed through unchanged.
fun toStructure(m: StructureWsModel, updateAt: Long?): Structure? {
    if (m.isValid) {
        return Structure(
            m.id!!,
            m.title!!,
            m.storeId,
            m.menus?.map { menu -> toMenu(menu) } ?: emptyList(),
            m.spots?.mapNotNull { spot -> toSpot(spot) } ?: emptyList(),
            updateAt
        )
    }
    return null
}

// The more action is converted with a non-null empty universe, so displayPlayer and displayFip
// targets are not rejected for a missing universe, as they would be with null.
fun toSpot(m: SpotWsModel): Spot? {
    if (m.isValid) {
        return Spot(
            m.id!!,
            m.title,
            m.type,
            toSpotLayout(m.layout),
            toAction(m.more, ""),
            m.profiled,
            m.source,
            m.feature
        )
    }
    return null
}

fun toDisplayRecordAction(m: GaiaActionIdsWsModel) : Action.DisplayRecord? {
    return m.recordingId?.let { Action.DisplayRecord(it) }
}

// Both storeId and categoryId are required. isLeaf is a string, and only the exact value "true"
// gives a leaf category, so "TRUE", "1" or null produce the variant with subcategories.
fun toDisplayCategoryAction(m: GaiaActionIdsWsModel) : Action? {
    if (m.storeId != null && m.categoryId != null) {
        return if (m.isLeaf == "true") {
            Action.DisplayLeafCategory(m.storeId!!, m.categoryId!!)
        } else {
            Action.DisplayCategoryWithSubCategories(m.storeId!!, m.categoryId!!)
        }
    }
    return null
}

fun toDisplaySpotAction(m: GaiaActionIdsWsModel) : Action.DisplaySpot? {
    return m.spotId?.let { Action.DisplaySpot(it) }
}

fun toDisplayStoreAction(m: GaiaActionIdsWsModel) : Action.DisplayStore? {
    return m.storeId?.let { Action.DisplayStore(it) }
}

// Same rule as toDisplayFipAction: both contentId and universe must be present, or the result is
// null.
fun toDisplayPlayerAction(m: GaiaActionIdsWsModel, uValue: String?): Action.DisplayPlayer? {
    return m.contentId?.let {
        uValue?.let { u -> Action.DisplayPlayer(it, toUniverse(u)) }
    }
}

// The !! on id and title rely on isValid; images rejected by toImage are dropped from the season.
fun toSeason(m: SeasonWsModel): Season? {
    if (m.isValid) {
        return Season(
            m.id!!,
            m.title!!,
            m.description,
            m.images?.mapNotNull { image -> toImage(image) } ?: emptyList(),
            m.sequence,
            m.collectionType
        )
    }
    return null
}

// drm, format and url are all required through !!. An invalid stream returns null and is dropped
// by the callers' mapNotNull, so a content can end up with an empty stream list.
fun toStream(m: GaiaStreamWsModel): Gen8Stream? {
    if (m.isValid) {
        return Gen8Stream(
            m.drm!!,
            m.format!!,
            m.url!!
        )
    }
    return null
}

// The id prefers the contentId inside the action's ids and falls back to the model's own id, so
// m.id!! is evaluated only when the action carries none. For example, action contentId "X" with id
// "Y" yields "X". The same universe string feeds both toUniverse and toAction.
fun toContent(m: GaiaContentWsModel): Content? {
    // channelId falls back the other way: the model's own value wins, then the action's. A missing
    // title becomes "", isPromotion defaults to false, and null lists become empty.
    if (m.isValid) {
        return Content(
            m.action?.actionIds?.contentId ?: m.id!!,
            m.title ?: "",
            m.universe?.let { toUniverse(it) },
            m.context?.let { toContext(it) },
            m.type,
            m.images?.mapNotNull { image -> toImage(image) } ?: emptyList(),
            toAction(m.action, m.universe),
            m.preferredImageRatio,
            m.storeId,
            m.channelId ?: m.action?.actionIds?.channelId,
            m.beginDate,
            m.watchingOffset,
            m.language,
            m.duration,
            m.shortDescription,
            m.longDescription,
            m.diffusionDate,
            m.genres ?: emptyList(),
            m.seriesTitle,
            m.seasonTitle,
            m.seriesId,
            m.seasonId,
            m.seasonNumber,
            m.episodeNumber,
            m.productNatures ?: listOf(),
            m.trailers?.mapNotNull { stream -> toStream(stream) } ?: emptyList(),
            m.accroche,
            m.endDate,
            m.streams?.mapNotNull { stream -> toStream(stream) } ?: emptyList(),
            m.collectionType,
            m.groupId,
            m.seasonCollectionType,
            m.parentalRating,
            m.isPromotion ?: false
        )
    }
    return null
}

// Unlike toContent, universe is mandatory here: m.universe!! throws NullPointerException when it
// is null, so this relies on isValid. Every nested list (seasons, casting, trailers, streams,
// notations) passes through its converter, with invalid items dropped and null lists made empty.
// mediaInfo stays null when absent.
fun toContentDetails(m: ContentDetailWsModel): ContentDetails? {
    if (m.isValid) {
        return ContentDetails(
            m.id!!,
            toUniverse(m.universe!!),
            m.storeId,
            m.groupId,
            m.publicId,
            m.productLiveId,
            m.context?.let { toContext(it) },
            m.type,
            m.title,
            m.subtitle,
            m.description,
            m.parentalRating,
            m.ratings,
            m.duration,
            m.genres?: emptyList(),
            m.images?.mapNotNull { image -> toImage(image) } ?: emptyList(),
            m.seriesId,
            m.seasonId,
            m.seasonNumber,
            m.episodeNumber,
            m.seasons?.mapNotNull { season -> toSeason(season) } ?: emptyList(),
            m.casting?.mapNotNull { casting -> toCasting(casting) } ?: emptyList(),
            m.releaseDate,
            m.year,
            m.trailers?.mapNotNull { stream -> toStream(stream) } ?: emptyList(),
            m.episodeCount,
            m.seasonCount,
            m.eventName,
            m.eventDate,
            m.eventPlace,
            m.championShipName,
            m.championShipRound,
            m.programType,
            m.criticalDescription,
            m.countries ?: emptyList(),
            m.diffusionDate,
            m.productNatures ?: emptyList(),
            m.tags ?: emptyList(),
            m.seriesTitle,
            m.seasonTitle,
            m.beginDate,
            m.endDate,
            m.streams?.mapNotNull { stream -> toStream(stream) } ?: emptyList(),
            m.parentId,
            m.parentTitle,
            m.collectionType,
            m.seasonCollectionType,
            m.notations?.mapNotNull { notation -> toNotation(notation) } ?: emptyList(),
            m.packIds ?: emptyList(),
            m.mediaInfo?.let { toMediaInfo(it) }
        )
    }
    return null
}
}
