package app.core

import android.content.Context
import app.base.ResourceIds
import app.servicescore.CoreSettingsProvider
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.tvi.model.TviMetaOption
import com.dalrera.android.tv.tvi.model.TviOption
import com.dalrera.android.tv.v2.model.MediaContent
import com.welvelia.android.gen8.core.app.fip.content.details.model.OfferItemModel
import com.welvelia.android.gen8.core.model.Gen8MediaContent
import analytics.ErrorEventHelper

/**
 * Analytics events object that encapsulates all event tracking methods.
 */
object AnalyticsEvents {
    /**
     * LOG is never read in this object.
     */
    private val LOG = org.slf4j.LoggerFactory.getLogger(AnalyticsEvents::class.java)

    /**
     * Sends a "message" event keyed by [type] with [message] as value and optional throwable data.
     */
    private fun logEvent(
        type: String,
        message: String,
        throwable: Throwable?
    ) {
        val settings = CoreSettingsProvider.getSettings()
        // Every log is sent as a "message" event; the severity goes in the key and the text in the
        // value.
        val eventBuilder = Event.newBuilder()
            .type("message")
            .key(type)
            .value(message)
        // Throwable data is added only when one is given.
        throwable?.let { eventBuilder.addToKvStore(it) }
        settings.onEvent(eventBuilder.build())
    }

    // ============================================
    // Logging Events
    // ============================================

    fun logError(message: String, throwable: Throwable? = null) {
        logEvent("error", message, throwable)
    }

    /**
     * Like logError, an info log without a throwable sends the message alone.
     */
    fun logInfo(message: String, throwable: Throwable? = null) {
        logEvent("info", message, throwable)
    }

    /**
     * Track a user action event to the analytics platform.
     */
    fun trackUserAction(
        context: Context,
        key: String,
        value: String,
        extraValue: String?
    ) {
        val settings = CoreSettingsProvider.getSettings()

        // The journey entry key comes from a string resource. extraValue is passed through even
        // when null.
        settings.onEvent(
            Event.newBuilder()
                .typeUserAction()
                .key(key)
                .value(value)
                .addToKvStore(context.getString(ResourceIds.key_journey), extraValue)
                .build()
        )
    }

    /**
     * Track media content action events.
     *
     * @param userAction The analytics key for this action
     * @param mediaContent The media content involved (can be null)
     * @param line The VinciLine context (can be null)
     */
    fun trackMediaAction(
        userAction: String,
        mediaContent: MediaContent?,
        line: VinciLine?
    ) {
        // Only a Gen8MediaContent adds a value, content ids and line context. Any other or null
        // content sends just the type and key, and line is ignored.
        val builder = Event.newBuilder()
            .typeUserAction()
            .key(userAction)

        // Content details and line context are only added for Gen8MediaContent
        if (mediaContent is Gen8MediaContent) {
            builder.value(mediaContent.storeName)
                .addToKvStore("store.id", mediaContent.storeId)
                .addToKvStore("id", mediaContent.id)
                .addToKvStore("title", mediaContent.title)
                .addToKvStore("offer.id", mediaContent.offerId)

            // Apply line context
            VinciLineTagger.addLine(builder, line)
        }

        CoreSettingsProvider.getSettings().onEvent(builder.build())
    }

    /**
     * Errors should be tagged.
     */
    fun trackError(
        key: String,
        value: String? = null,
        kvStore: Map<String, String>? = null,
        throwable: Throwable? = null
    ) {
        val settings = CoreSettingsProvider.getSettings()
        val eventBuilder = Event.newBuilder()
            .typeError()
            .key(key)
        // Value, key-values and throwable data are each added only when non-null.
        value?.let { eventBuilder.value(it) }
        kvStore?.let { eventBuilder.kvStore(it) }
        throwable?.let { eventBuilder.addToKvStore(it) }
        settings.onEvent(eventBuilder.build())
    }

    /** An error event whose detail, when given, is sent as the error message key-value. */
    fun trackErrorEvent(key: String, value: String? = null, errorDetailValue: String? = null) =
        trackError(key, value, errorDetailValue?.let { mapOf(Event.KV_KEY_ERROR_MESSAGE to it) })

    /**
     * Generic event tracker for any event type.
     */
    fun trackEvent(type: String, key: String? = null, value: String? = null, throwable: Throwable? = null) {
        val settings = CoreSettingsProvider.getSettings()
        val eventBuilder = Event.newBuilder()
            .type(type)
            .key(key)
        value?.let { eventBuilder.value(it) }
        throwable?.let { eventBuilder.addToKvStore(it) }
        settings.onEvent(eventBuilder.build())
    }

    /**
     * Track a live channel playback error event.
     *
     * @param context The Android context
     * @param channelServiceId The service ID of the affected channel
     * @param errorContext Description of what was happening when the error occurred
     * @param dataError The DataError object, nothing is sent when null
     */
    fun trackChannelError(context: Context, channelServiceId: String, errorContext: String, dataError: DataError<*>?) {
        // A null dataError sends nothing.
        if (dataError != null) {
            val eventBuilder = Event.newBuilder()
                .typeError()
                .key(context.getString(ResourceIds.tag_playback_error))

            // Add custom target values
            val targetValues = HashMap<String, String>()
            // Channel errors always report a "LIVE" playable context.
            targetValues["playableContext"] = "LIVE"
            targetValues["channel"] = channelServiceId
            targetValues["context"] = errorContext
            // The target values are set before the DataError fields are added.
            eventBuilder.kvStore(targetValues)

            // Add error data from the DataError object
            ErrorEventHelper.addDataError(eventBuilder, dataError)

            CoreSettingsProvider.getSettings().onEvent(eventBuilder.build())
        }
    }

    /**
     * Track a product playback error event.
     *
     * @param productId The product ID being played
     * @param playableContext The context where the error occurred
     * @param errorContext Description of what was happening when the error occurred
     * @param dataError The DataError object, nothing is sent when null
     */
    fun trackProductError(context: Context,
        productId: String,
        playableContext: String,
        errorContext: String,
        dataError: DataError<*>?
    ) {
        // A null dataError sends nothing.
        if (dataError != null) {
            val eventBuilder = Event.newBuilder()
                .typeError()
                .key(context.getString(ResourceIds.tag_playback_error))

            // Add custom target values
            val targetValues = HashMap<String, String>()
            // This carries the same three keys as trackChannelError, with productId in place of
            // channel.
            targetValues["playableContext"] = playableContext
            targetValues["productId"] = productId
            targetValues["context"] = errorContext
            eventBuilder.kvStore(targetValues)

            // Add error data from the DataError object
            ErrorEventHelper.addDataError(eventBuilder, dataError)

            CoreSettingsProvider.getSettings().onEvent(eventBuilder.build())
        }
    }

    /**
     * Generic action event tracker with optional value and target values.
     *
     * @param userAction The analytics key for this action
     * @param value Optional value string to be included in the event
     * @param targetValues Optional map of target values to be added to the event
     */
    fun trackAction(userAction: String, value: String? = null, targetValues: Map<String, String>? = null) {
        val eventBuilder = Event.newBuilder()
            .typeUserAction()
            .key(userAction)
        // The key is always set; the value and target values are added only when non-null.
        value?.let { eventBuilder.value(it) }
        targetValues?.let { eventBuilder.kvStore(it) }
        val event = eventBuilder.build()
        CoreSettingsProvider.getSettings().onEvent(event)
    }

    /**
     * Track view events for screen navigation and state tracking.
     *
     * @param key The view identifier
     * @param value Optional value string to be included in the event
     */
    fun trackView(key: String, value: String? = null) {
        val eventBuilder = Event.newBuilder()
            .typeView()
            .key(key)
        // The value is added only when non-null.
        value?.let { eventBuilder.value(it) }
        val event = eventBuilder.build()
        CoreSettingsProvider.getSettings().onEvent(event)
    }

    /**
     * Track a recording action event.
     *
     * @param userAction The analytics key for this action
     * @param channel The channel for which the recording is being managed
     * @param recordTitle The title of the recording
     * @param diffusionId The diffusion ID (can be null)
     * @param programId The program ID (can be null)
     * @param line The VinciLine subscription context (can be null)
     */
    fun trackRecordingAction(
        userAction: String,
        channel: Channel,
        recordTitle: String,
        diffusionId: String?,
        programId: String?,
        line: VinciLine?
    ) {
        val settings = CoreSettingsProvider.getSettings()
        val eventBuilder = Event.newBuilder()
            .typeUserAction()
            .key(userAction)
            .value(channel.title)
            .addToKvStore("epgId", channel.epgId)
            .addToKvStore("serviceId", channel.serviceId)
            .addToKvStore("diffusionId", diffusionId ?: "")
            .addToKvStore("programId", programId ?: "")
            .addToKvStore("title", recordTitle)

        // Only a landline adds its siebelId. Other line types, or null, add nothing, since this
        // path does not use VinciLineTagger.
        if (line is VinciLine.VinciLandLine) {
            eventBuilder.addToKvStore("siebelId", line.siebelId)
        }

        settings.onEvent(eventBuilder.build())
    }

    /**
     * Track an offer action event.
     *
     * @param userAction The analytics key for this action
     * @param offer The offer item that was acted upon
     * @param line The VinciLine subscription context (can be null)
     */
    fun trackOfferAction(userAction: String, offer: OfferItemModel, line: VinciLine?) {
        val settings = CoreSettingsProvider.getSettings()
        // The price is stringified through a template, and a missing promotion sends an empty
        // promo.id.
        val builder = Event.newBuilder()
            .typeUserAction()
            .key(userAction)
            .value(offer.providerName)
            .addToKvStore("store.id", offer.providerId)
            .addToKvStore("id", offer.productId)
            .addToKvStore("title", offer.title)
            .addToKvStore("offer.id", offer.offerId)
            .addToKvStore("offer.price", "${offer.currentPrice}")
            .addToKvStore("promo.id", offer.promotion?.id ?: "")

        // The line context is applied for every offer event, whatever the line value.
        VinciLineTagger.addLine(builder, line)
        settings.onEvent(builder.build())
    }

    /**
     * Track a meta option event (generic TVI callback).
     *
     * @param context The Android context
     * @param metaOption The meta option container that was changed
     * @param option The specific option that was selected
     */
    fun trackMetaOption(context: Context, metaOption: TviMetaOption, option: TviOption) {
        // The option parameters from buildOptionParams become the event's key-values.
        val builder = Event.newBuilder()
            .typeUserAction()
            .key(context.getString(ResourceIds.tag_content_metadata_change))
            .value(metaOption.name) // The TVI metadata name
            .kvStore(metaOption.buildOptionParams(option)) // KvStore data
        CoreSettingsProvider.getSettings().onEvent(builder.build())
    }
}
