/*
 * Holds a channel row under Kotlin property names while exposing JVM getter names that match the
 * channel table's columns. Java and DAO code therefore calls serviceId(), title(), number() and so
 * on rather than getServiceId(). Boolean flags arrive as plain constructor parameters and are
 * stored in is-prefixed properties, most of them renamed back to column names by @get:JvmName.
 * Values are stored as given, with no checks.
 */
package program

/**
 * A row of the live database's channel table, as stored from the service list. The constructor
 * takes the columns in table order (see app.store2.ChannelDao2); each getter carries the column's
 * accessor name for the DAO.
 */
class Channel2(
    @get:JvmName("serviceId") val serviceId: String,
    @get:JvmName("id") val uniqueTvServiceId: String,
    @get:JvmName("epgId") val epgId: String,
    access: Boolean,
    chromecast: Boolean,
    minResolution4k: Boolean,
    npvr: Boolean,
    @get:JvmName("npvrId") val npvrId: String?,
    adult: Boolean,
    startOver: Boolean,
    @get:JvmName("startoverId") val startOverId: String?,
    timeShift: Boolean,
    @get:JvmName("timeshiftId") val timeShiftId: String?,
    limited: Boolean,
    streamAvailable: Boolean,
    @get:JvmName("streams") val streams: List<StreamInfo>,
    @get:JvmName("title") val name: String,
    @get:JvmName("description") val description: String?,
    @get:JvmName("number") val zappingId: Int,
    @get:JvmName("categories") val categories: List<String>,
    @get:JvmName("images") val images: List<ImageInfo>,
    @get:JvmName("replayCatalogId") val replayCatalogId: String?,
    fast: Boolean,
    @get:JvmName("regionCode") val regionCode: String?,
    @get:JvmName("thirdPartyApplicationId") val thirdPartyId: String?,
    affNpvr: Boolean,
    affTimeShift: Boolean,
    affStartOver: Boolean
) {
    /**
     * Each flag's getter below carries the column name. For example, isChromecast is read as
     * canCast() and isLimited as sessionControlled().
     */
    @get:JvmName("access") val isAccess: Boolean = access
    @get:JvmName("canCast") val isChromecast: Boolean = chromecast
    @get:JvmName("uhd") val isMinResolution4k: Boolean = minResolution4k
    @get:JvmName("npvr") val isNpvr: Boolean = npvr
    /**
     * isAdult and isFast have no JvmName, so their getters keep the default names isAdult() and
     * isFast().
     */
    val isAdult: Boolean = adult
    @get:JvmName("startOver") val isStartOver: Boolean = startOver
    @get:JvmName("timeshift") val isTimeShift: Boolean = timeShift
    @get:JvmName("sessionControlled") val isLimited: Boolean = limited
    @get:JvmName("streamAvailable") val isStreamAvailable: Boolean = streamAvailable
    val isFast: Boolean = fast
    @get:JvmName("affOnNpvr") val isAffNpvr: Boolean = affNpvr
    @get:JvmName("affOnTimeshift") val isAffTimeShift: Boolean = affTimeShift
    @get:JvmName("affOnStartover") val isAffStartOver: Boolean = affStartOver
}
