/*
 * Models where an app launch came from as a sealed family of referrers, each subclass passing a
 * fixed ReferrerType and two strings into the shared type, source and detail fields that Gson
 * serializes. A referrer travels inside an Intent as a nested Bundle: putReferrerExtra stores the
 * three strings under fixed keys through exportToExternalBundle, getReferrerFromBundleExtra reads
 * them back and rebuilds the subclass by matching the type string, and removeReferrerExtra drops
 * the nested bundle. Writer and reader must share these keys. createFromTrigger builds a cross-app
 * referrer from a trigger.
 */
package com.dalrera.android.services.common.api.data

import android.content.Intent
import android.os.BaseBundle
import android.os.Bundle
import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Model object that catch referrer data.
 */
sealed class Referrer(
    @Expose
    @SerializedName("type")
    private var type: ReferrerType,
    @Expose
    @SerializedName("source")
    private var source: String?,
    @Expose
    @SerializedName("detail")
    private var detail: String?) {

    /**
     * Subclass properties map positionally onto source and detail, e.g. PushReferrer puts
     * serviceName in source and pushId in detail, which is why reading a bundle passes source and
     * detail straight to each constructor.
     */
    data class ManualReferrer(val source: String?, val detail: String?) : Referrer(ReferrerType.MANUAL, source, detail)
    data class PushReferrer(val serviceName:String?, val pushId: String?) : Referrer(ReferrerType.PUSH, serviceName, pushId)
    data class UniversalLinkReferrer(val source: String?, val fullUrl: String?): Referrer(ReferrerType.UNIVERSAL_LINK, source, fullUrl)
    data class RefreshReferrer(val source: String? = null, val detail: String? = null): Referrer(ReferrerType.REFRESH, source, detail)
    data class CrossAppReferrer(val sourcePackageName: String, val deeplink:String?): Referrer(ReferrerType.CROSS_APP, sourcePackageName, deeplink)
    data class WidgetReferrer(val widgetId: String, val deeplink: String?): Referrer(ReferrerType.WIDGET, widgetId, deeplink)

    companion object {

        /**
         * Extra key of the nested bundle inside the Intent; the three string keys below are looked
         * up only within that bundle.
         */
        internal const val BUNDLE_KEY_BUNDLE_REFERRER = "r_bkb_r"

        internal const val BUNDLE_KEY_STRING_REFERRER_TYPE = "r_bki_rt"
        private const val BUNDLE_KEY_STRING_REFERRER_SOURCE = "r_bks_rs"
        private const val BUNDLE_KEY_STRING_REFERRER_DETAIL = "r_bks_rd"

        private val LOGGER: Logger = LoggerFactory.getLogger(Referrer::class.java)

        /**
         * Get referrer from a trigger
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY)
        fun createFromTrigger(trigger: Trigger) : Referrer? {
            // Only typeInt 7 yields a referrer; a null trigger source becomes an empty string
            // because CrossAppReferrer needs a non-null source.
            return when(trigger.typeInt) {
                // cross app trigger
                7 -> CrossAppReferrer(trigger.source ?: "", trigger.url)
                else -> null
            }
        }

        /**
         * Get the referrer recorded in the given intent extras
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY)
        fun Intent?.getReferrerFromBundleExtra() : Referrer? {
            var referrer : Referrer? = null

            // Any missing link in this chain (null intent, no nested bundle, no type, or an empty
            // type) leaves referrer null.
            this?.let { anIntent ->
                anIntent.getBundleExtra(BUNDLE_KEY_BUNDLE_REFERRER)?.let { bundleExtra ->

                    bundleExtra.getString(BUNDLE_KEY_STRING_REFERRER_TYPE, null)?.let { type ->

                        if (type.length > 0) {
                            // Source and detail may be absent; only the cross-app and widget
                            // branches require a source.
                            val source = bundleExtra.getString(BUNDLE_KEY_STRING_REFERRER_SOURCE, null)
                            val detail = bundleExtra.getString(BUNDLE_KEY_STRING_REFERRER_DETAIL, null)

                            // For cross-app or widget with no source, source!! throws, the catch
                            // swallows it and null is returned.
                            try {
                                // A type string matching no branch, such as "refresh", leaves
                                // referrer null.
                                when {
                                    type == ReferrerType.MANUAL.value -> {
                                        referrer = ManualReferrer(source, detail)
                                    }
                                    type == ReferrerType.PUSH.value -> {
                                        referrer = PushReferrer(source, detail)
                                    }
                                    type == ReferrerType.UNIVERSAL_LINK.value -> {
                                        referrer = UniversalLinkReferrer(source, detail)
                                    }
                                    type == ReferrerType.CROSS_APP.value -> {
                                        referrer = CrossAppReferrer(source!!, detail)
                                    }
                                    type == ReferrerType.WIDGET.value -> {
                                        referrer = WidgetReferrer(source!!, detail)
                                    }
                                }
                            } catch (e: Exception) {
                                // badly formatted referrer: no referrer is returned
                            }
                        }
                    }
                }
            }

            return referrer
        }

        /**
         * Put the referrer into the referrer intent extra
         */
        fun Intent.putReferrerExtra(referrer: Referrer?) {
            // A null referrer writes nothing, so any referrer extra already on the intent stays in
            // place.
            referrer?.let {
                putExtra(BUNDLE_KEY_BUNDLE_REFERRER, it.exportToExternalBundle())
            }
        }

        /**
         * Remove the referrer from referrer intent extra
         */
        fun Intent.removeReferrerExtra() {
            removeExtra(BUNDLE_KEY_BUNDLE_REFERRER)
        }
    }

    /**
     * Reachable only through putReferrerExtra; null source or detail are stored as null entries
     * and read back as null.
     */
    private fun exportToExternalBundle() : Bundle {
        val bundle = Bundle()

        bundle.putString(BUNDLE_KEY_STRING_REFERRER_TYPE, type.value)
        bundle.putString(BUNDLE_KEY_STRING_REFERRER_SOURCE, source)
        bundle.putString(BUNDLE_KEY_STRING_REFERRER_DETAIL, detail)

        return bundle
    }
}
