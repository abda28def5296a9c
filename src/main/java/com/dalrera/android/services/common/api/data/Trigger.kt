package com.dalrera.android.services.common.api.data

import android.os.Bundle
import androidx.annotation.IntDef
import androidx.annotation.RestrictTo
import annotations.Legacy
import org.slf4j.LoggerFactory

/**
 * Trigger types used to know from which source le data load was triggered.
 *
 * Should be only used for internal tracking by service implementations.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@Legacy
class Trigger @RestrictTo(RestrictTo.Scope.LIBRARY) constructor(
        @TriggerType triggerType: Int,
        val source: String?,
        val url: String?) {

    // ------- ENUM -------

    /**
     * Type of trigger
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(TRIGGER_TYPE_MANUAL, TRIGGER_TYPE_URL, TRIGGER_TYPE_NOTIF, TRIGGER_TYPE_NOTIF_BACKGROUND, TRIGGER_TYPE_TIMER_IN_BACKGROUND, TRIGGER_TYPE_LOCATION_IN_BACKGROUND, TRIGGER_TYPE_OS_IN_BACKGROUND, TRIGGER_TYPE_CROSS_REFERENCE, TRIGGER_TYPE_OTHER)
    annotation class TriggerType

    // ------- FIELD -------

    @TriggerType
    val typeInt: Int = triggerType

    // ------- PUBLIC METHOD -------

    override fun toString(): String {
        // Every trigger prints as an empty string, whatever its type, source or url.
        return ""
    }

    // ------- INNER BUILDER -------

    class Builder(private val type: Int) {

        /**
         * Source and url stay null unless their setters are called before build().
         */
        private var source: String? = null
        private var url: String? = null

        /**
         * Each call makes a new Trigger from the current values, so a builder can be reused.
         */
        fun build(): Trigger {
            return Trigger(type, source, url)
        }

        /**
         * Returns the same builder so calls can be chained; a second call replaces the earlier
         * value.
         */
        fun source(source: String?): Builder {
            this.source = source
            return this
        }

        fun url(url: String?): Builder {
            this.url = url
            return this
        }
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(Trigger::class.java)

        // ------- KEY -------

        /**
         * Key to use to put in bundle a trigger
         */
        const val BUNDLE_KEY_BUNDLE_TRIGGER = "t_bkb_t"

        /**
         * Key to use to put in bundle a integer representing the trigger type
         *
         * Only non empty value with positive number will return a trigger
         */
        private const val BUNDLE_KEY_INT_TRIGGER_TYPE = "t_bki_tt"

        /**
         * Key to use to put in bundle a string describing the trigger source
         */
        private const val BUNDLE_KEY_STRING_TRIGGER_SOURCE = "t_bks_ts"

        /**
         * Key to use to put in bundle an URL where trigger come from
         */
        private const val BUNDLE_KEY_STRING_TRIGGER_URL = "t_bks_tu"


        // ------- TYPE -------

        /**
         * Manually triggered
         */
        const val TRIGGER_TYPE_MANUAL = 0

        /**
         * Triggered by URL
         */
        const val TRIGGER_TYPE_URL = 1

        /**
         * Triggered by notification
         */
        const val TRIGGER_TYPE_NOTIF = 2

        /**
         * Triggered in background by a notification
         */
        const val TRIGGER_TYPE_NOTIF_BACKGROUND = 3

        /**
         * Triggered in background by a timer
         */
        const val TRIGGER_TYPE_TIMER_IN_BACKGROUND = 4

        /**
         * Triggered in background by some location information
         */
        const val TRIGGER_TYPE_LOCATION_IN_BACKGROUND = 5

        /**
         * Triggered in background by some OS context
         */
        const val TRIGGER_TYPE_OS_IN_BACKGROUND = 6

        /**
         * Trigger by a cross reference
         */
        const val TRIGGER_TYPE_CROSS_REFERENCE = 7

        /**
         * Trigger by something else than described above
         */
        const val TRIGGER_TYPE_OTHER = 8

        // ------- INTERNAL SERVICE METHOD -------

        /**
         * Create an instance of Trigger from an Android bundle.
         *
         *
         * Should be use by services implementations to create a [Trigger] instance from bundle extracted from :
         *  - Intent
         *  - Activity bundle
         *  - ...
         *
         *
         * If not trigger information is found from the bundle, the resulted instance of the service should be `null`.
         *
         *
         * @param bundle - external bundle that should contain trigger
         * @return Trigger (can-be-null)
         */
        fun importFromExternalBundle(bundle: Bundle?): Trigger? {
            // A null bundle gives a null trigger.
            if (bundle != null) {

                // -1 is returned when the type key is absent or holds a non-int value. Either way
                // the check below returns null.
                val triggerTypeInt = bundle.getInt(BUNDLE_KEY_INT_TRIGGER_TYPE, -1)

                // Only strictly positive types are imported, so TRIGGER_TYPE_MANUAL (0) never
                // comes back from a bundle. Values above TRIGGER_TYPE_OTHER are not rejected.
                if (triggerTypeInt > 0) {
                    // Source and url are optional. A missing key leaves them null without
                    // discarding the trigger.
                    return Builder(triggerTypeInt)
                            .source(bundle.getString(BUNDLE_KEY_STRING_TRIGGER_SOURCE))
                            .url(bundle.getString(BUNDLE_KEY_STRING_TRIGGER_URL))
                            .build()
                }
            }

            return null
        }
    }
}
