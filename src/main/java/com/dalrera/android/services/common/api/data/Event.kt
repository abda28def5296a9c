/*
 * Holds one event record made of a type, a key, an optional value, three string maps, three
 * optional strings, an optional duration and six flags, and passes it across processes as a
 * Parcelable. Callers fill a Builder through chainable setters. Its build() then cuts the strings
 * to a fixed length, strips diacritics from map entries, puts a default type in place of an empty
 * one, and derives the value from an attached throwable or the duration. writeToParcel and
 * Creator.createFromParcel read and write the fields in one fixed order, so the two must always
 * change together. createEvent skips all of the Builder's normalization.
 */
package com.dalrera.android.services.common.api.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IntDef
import androidx.annotation.RestrictTo
import kotlin.math.min
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import app.util4.stripDiacritics

/**
 * The constructor is private, so instances come only from Builder.build(), createEvent or the
 * parcel Creator. The three maps are mutable HashMaps, and build() fills them after construction.
 */
class Event private constructor(
    val type: String,
    val key: String,
    val value: String?,
    val kvStore: HashMap<String, String> = HashMap(),
    val anonymousKvStore: HashMap<String, String> = HashMap(),
    val verboseKvStore: HashMap<String, String> = HashMap(),
    val identity: String?,
    val line: String?,
    val order: String?,
    val durationInMs: Int?,
    val isExplicitReport: Boolean = false,
    val triggerRealtimeTagsUpload: Boolean = true,
    val installReferrerInKv: Boolean = false,
    val prefixTypeWithGroupConfigurationStat: Boolean = false,
    val prefixKeyWithGroupConfigurationStat: Boolean = false,
    val prefixValueWithGroupConfigurationStat: Boolean = false
) : Parcelable {

    /**
     * The class is open and its state is protected, so subclasses can set fields directly. Setters
     * keep the last value given. Nothing is checked or cut until build() runs.
     */
    open class Builder {

        companion object {

            private const val DEFAULT_EVENT_TYPE = "unknownType"

            private const val TYPE_ERROR = "error"
            private const val TYPE_PREFIX_WS = "ws_"
            private const val TYPE_USER_ACTION = "user_action"
            private const val TYPE_VIEW = "view"

            private const val VALUE_SEPARATOR = ":"
            private const val VALUE_VALUE_APP = "app:"
            private const val VALUE_VALUE_HTTP = "http:"
            private const val VALUE_VALUE_NET = "net"
            private const val VALUE_VALUE_WS = "ws:"

            private const val KEY_VALUE_WS_SUCCESS = "ok"
            private const val KEY_VALUE_WS_FAILURE = "error"

            /**
             * This is only the initial capacity of the StringBuilder. The stack text is cut to the
             * stack-trace limit after it has been assembled.
             */
            private const val STRING_BUILDER_CAPACITY_DEF = 256

            private val LOGGER: Logger = LoggerFactory.getLogger(Builder::class.java)

            /**
             * Builds the error value from a source category and a numeric code. For example,
             * VALUE_TYPE_HTTP with 404 gives "http:404" and VALUE_TYPE_APP with 7 gives "app:7".
             * The network source ignores the code. A source outside the four constants gives null,
             * and the valueError setters then leave the value unchanged.
             */
            @JvmSynthetic
            fun formatError(source: Int, code: Int): String? {
                return when (source) {
                    VALUE_TYPE_HTTP -> VALUE_VALUE_HTTP + code
                    VALUE_TYPE_NETWORK -> VALUE_VALUE_NET // Value "1" is netWork
                    VALUE_TYPE_WEBSERVICE -> VALUE_VALUE_WS + code
                    VALUE_TYPE_APP -> VALUE_VALUE_APP + code
                    else -> null
                }
            }

            /**
             * This does the same as the Int overload, but a null code adds nothing after the
             * prefix. For example, VALUE_TYPE_WEBSERVICE with null gives "ws:".
             */
            @JvmSynthetic
            fun formatError(source: Int, code: String? = null): String? {
                return when (source) {
                    VALUE_TYPE_HTTP -> VALUE_VALUE_HTTP + (code ?: "")
                    VALUE_TYPE_NETWORK -> VALUE_VALUE_NET // Value "1" is netWork
                    VALUE_TYPE_WEBSERVICE -> VALUE_VALUE_WS + (code ?: "")
                    VALUE_TYPE_APP -> VALUE_VALUE_APP + (code ?: "")
                    else -> null
                }
            }

            /**
             * When a throwable is given, ":" and its simple class name are added to the value. For
             * example, "login" with an IOException gives "login:IOException". An anonymous class
             * has an empty simple name, so the value is returned unchanged.
             */
            @JvmSynthetic
            fun formatValue(value: String?, throwable: Throwable?): String? {
                return if (throwable != null) {
                    // An empty simple name becomes null, so no trailing separator is added.
                    val exceptionSimpleName: String? = throwable.javaClass.simpleName.let {
                        if (it.isNotEmpty()) {
                            return@let it
                        }
                        return@let null
                    }

                    if (exceptionSimpleName != null) {
                        value + VALUE_SEPARATOR + exceptionSimpleName
                    } else {
                        value
                    }
                } else {
                    value
                }
            }

            /**
             * Converts milliseconds to whole seconds by integer division. 2500 gives "2", 60999
             * gives "60" and 61000 gives ">60". A negative result such as -1500 gives -1 and also
             * becomes ">60", while -999 rounds to 0 and gives "0". A null input stays null.
             */
            @JvmSynthetic
            fun responseTimeInSeconds(value: Int?): String? {
                return value?.let {
                    (it / 1_000).let {
                        if (it in 0..60) {
                            return@let it
                        }
                        return@let null
                    }?.toString() ?: ">60"
                }
            }

            /**
             * A null type gives an empty string, which build() later replaces with the default
             * type.
             */
            @JvmSynthetic
            fun formatWsType(type: String?): String {
                return type?.let { TYPE_PREFIX_WS + it } ?: ""
            }

            /**
             * Returns a new map and leaves the input untouched. Keys lose their diacritics and are
             * cut to 100 characters. Values are cut to 1,000 characters under the stack key and to
             * 100 otherwise.
             */
            @JvmSynthetic
            fun parseBundleToConstraintStringValues(map: HashMap<String, String>): HashMap<String, String> {
                val output = HashMap<String, String>()

                // If two keys become equal after stripping and cutting, the one visited last wins.
                // HashMap does not fix that order.
                map.keys.forEach { key ->

                    key.stripDiacritics()
                        .take(CONSTRAINTS_STRING_MAX_LENGTH)
                        .let { keyCut ->
                            if (keyCut.isNullOrEmpty()) {
                                // A key that becomes empty is dropped together with its value.
                                return@let null
                            }

                            keyCut
                        }
                        ?.let { keyNormalizedAndCut ->

                            val maxStringLength = when (key) {
                                // This compares against the original key, not the stripped and cut
                                // one.
                                KV_KEY_STACK -> {
                                    CONSTRAINTS_STACK_TRACE_STRING_MAX_LENGTH
                                }
                                else -> {
                                    CONSTRAINTS_STRING_MAX_LENGTH
                                }
                            }

                            Pair(keyNormalizedAndCut, map[key]
                                ?.stripDiacritics()
                                ?.take(maxStringLength))
                        }
                        ?.let { (key, value) ->
                            if (value != null) {
                                output[key] = value
                            }
                        }
                }

                return output
            }

            /**
             * Returns the throwable's toString() on the first line, then one stripped stack frame
             * per line. The whole text is cut to 1,000 characters, so deep stacks lose their
             * lowest frames. A null throwable gives null.
             */
            @JvmStatic
            @JvmSynthetic
            fun formatExceptionForInfoStat(throwable: Throwable?): String? {
                return throwable?.let {
                    StringBuilder(STRING_BUILDER_CAPACITY_DEF).also {

                        // toString() normally includes the exception message after the class name,
                        // so the message lands in the stored text as well.
                        val exception = throwable.toString()

                        it.append(exception)
                        it.append("\n")

                        // blank stack lines are appended as null
                        throwable.stackTrace.forEach { stackTraceElement ->
                            it.append(stackTraceElement.toString().stripDiacritics().let { stackTraceElementValue ->
                                if (stackTraceElementValue.isBlank()) {
                                    return@let null
                                } else {
                                    return@let stackTraceElementValue
                                }
                            })
                            it.append("\n")
                        }
                    }.toString().take(CONSTRAINTS_STACK_TRACE_STRING_MAX_LENGTH)
                }
            }
        }

        /**
         * Both type and key start empty rather than null. build() turns an empty type into the
         * default and keeps an empty key as it is.
         */
        protected var type: String = ""
        protected var key: String = ""
        protected var value: String? = null
        protected var kvStore: HashMap<String, String>? = null
        protected var anonymousKvStore: HashMap<String, String>? = null
        protected var verboseKvStore: HashMap<String, String>? = null
        protected var identity: String? = null
        protected var line: String? = null
        protected var order: String? = null
        protected var durationInMs: Int? = null
        /**
         * The defaults here match the constructor's defaults for each flag.
         */
        protected var explicitReport: Boolean = false
        protected var triggerRealtimeTagsUpload: Boolean = true
        protected var installReferrerInKv = false
        /**
         * Only build() reads this field, to add the exception's class name to the value.
         */
        protected var throwable: Throwable? = null
        protected var prefixTypeWithGroupConfigurationStat: Boolean = false
        protected var prefixKeyWithGroupConfigurationStat: Boolean = false
        protected var prefixValueWithGroupConfigurationStat: Boolean = false

        // a null or empty value removes the key
        fun addAnonymousToKvStore(key: String, value: String?) = apply {

            value
                ?.let { v ->
                    if (v.isEmpty()) {
                        return@let null
                    }
                    return@let v
                }
                ?.let { v ->
                    anonymousKvStore = (anonymousKvStore ?: HashMap()).also { kv ->
                        kv[key] = v
                    }
                } ?: apply {
                anonymousKvStore?.remove(key)
            }
        }

        /**
         * This uses the same null-or-empty removal rule as addToKvStore, under the error message
         * key.
         */
        fun addErrorToKvStore(errorString: String?) = addToKvStore(KV_KEY_ERROR_MESSAGE, errorString)

        fun addInfoToKvStore(info: String?) = apply {
            addToKvStore(KV_KEY_INFO, info)
        }

        /**
         * The map is created on first use. A null or empty value deletes the key instead of
         * storing it.
         */
        fun addToKvStore(key: String, value: String?) = apply {

            value
                ?.let { v ->
                    if (v.isEmpty()) {
                        return@let null
                    }
                    return@let v
                }
                ?.let { v ->
                    kvStore = (kvStore ?: HashMap()).also { kv ->
                        kv[key] = v
                    }
                } ?: apply {
                kvStore?.remove(key)
            }
        }

        /**
         * Does two things with one call: it keeps the throwable for the value built in build(),
         * and it stores the formatted stack in the verbose map under the stack key. Passing null
         * clears both.
         */
        fun addToKvStore(throwable: Throwable?) = apply {

            this.throwable = throwable

            addVerboseToKvStore(KV_KEY_STACK, formatExceptionForInfoStat(throwable))
        }

        /**
         * Follows the same store-or-remove rule as addToKvStore, but writes into the verbose map.
         */
        fun addVerboseToKvStore(key: String, value: String?) = apply {
            value
                ?.let { v ->
                    if (v.isEmpty()) {
                        return@let null
                    }
                    return@let v
                }
                ?.let { v ->
                    verboseKvStore = (verboseKvStore ?: HashMap()).also { kv ->
                        kv[key] = v
                    }
                } ?: apply {
                verboseKvStore?.remove(key)
            }
        }

        /**
         * Copies the given map, so later changes by the caller do not reach the builder. This
         * replaces any entries added before, and null discards them.
         */
        fun anonymousKvStore(anonymousKvStore: Map<String, String>?) = apply {
            this.anonymousKvStore = anonymousKvStore?.let {
                HashMap(anonymousKvStore)
            }
        }

        @JvmSynthetic
        fun setDurationInMs(durationInMs: Int?) = apply {
            this.durationInMs = durationInMs
        }

        @JvmSynthetic
        fun setExplicitReport(explicitReportOnly: Boolean) = apply {
            this.explicitReport = explicitReportOnly
        }

        @JvmSynthetic
        fun setIdentity(identity: String?) = apply {
            this.identity = identity
        }

        @JvmSynthetic
        fun setInstallReferrerInKv(installReferrerInKv: Boolean) = apply {
            this.installReferrerInKv = installReferrerInKv
        }

        @JvmSynthetic
        fun setLine(line: String?) = apply {
            this.line = line
        }

        @JvmSynthetic
        fun setOrder(order: String?) = apply {
            this.order = order
        }

        @JvmSynthetic
        fun setPrefixKeyWithGroupConfigurationStat(prefix: Boolean) = apply {
            this.prefixKeyWithGroupConfigurationStat = prefix
        }

        @JvmSynthetic
        fun setPrefixTypeWithGroupConfigurationStat(prefix: Boolean) = apply {
            this.prefixTypeWithGroupConfigurationStat = prefix
        }

        @JvmSynthetic
        fun setPrefixValueWithGroupConfigurationStat(prefix: Boolean) = apply {
            this.prefixValueWithGroupConfigurationStat = prefix
        }

        @JvmSynthetic
        fun setTriggerRealtimeTagsUpload(triggerRealtimeTagsUpload: Boolean) = apply {
            this.triggerRealtimeTagsUpload = triggerRealtimeTagsUpload
        }

        /**
         * Replaces the whole main map, including entries from addToKvStore and addErrorToKvStore
         * calls made earlier. Call it before the add methods if both are used.
         */
        fun kvStore(kvStore: Map<String, String>?) = apply {
            this.kvStore = kvStore?.let {
                HashMap(kvStore)
            }
        }

        /**
         * A null key is stored as an empty string.
         */
        fun key(key: String?) = apply {
            this.key = key ?: ""
        }

        /**
         * Only WS_RESULT_SUCCESS maps to "ok". Any other integer, not only WS_RESULT_FAILURE, maps
         * to "error".
         */
        fun keyWs(wsResult: Int) = apply {
            this.key = when (wsResult) {
                WS_RESULT_SUCCESS -> KEY_VALUE_WS_SUCCESS
                else -> KEY_VALUE_WS_FAILURE
            }
        }

        fun type(type: String?) = apply {
            this.type = type ?: ""
        }

        fun typeError() = apply {
            this.type = TYPE_ERROR
        }

        fun typeUserAction() = apply {
            this.type = TYPE_USER_ACTION
        }

        fun typeView() = apply {
            this.type = TYPE_VIEW
        }

        /**
         * For example, "login" becomes "ws_login".
         */
        fun typeWs(type: String?) = apply {
            this.type = formatWsType(type)
        }

        fun value(value: String?) = apply {
            this.value = value
        }

        fun valueError(source: Int, code: Int) = apply {
            formatError(source, code)?.let {
                this.value = it
            }
        }

        fun valueError(source: Int, code: String?) = apply {
            formatError(source, code)?.let {
                this.value = it
            }
        }

        fun valueErrorNetwork() = apply {
            formatError(VALUE_TYPE_NETWORK, null)?.let {
                this.value = it
            }
        }

        /**
         * Stores the value on a 0 to 10 scale, using integer division after capping at maxValue.
         * For example, 37 of 50 gives 370/50 = 7, and 80 of 50 is capped to 50, which gives 10.
         * When maxValue is 0, any earlier value is kept and nothing is divided by zero.
         */
        fun valueScaled(value: Int, maxValue: Int) = apply {
            if (maxValue != 0) {
                this.value = (min(value, maxValue) * VALUES_SCALE_NUMBER_DEF / maxValue).toString()
            }
        }

        fun verboseKvStore(verboseKvStore: Map<String, String>?) = apply {
            this.verboseKvStore = verboseKvStore?.let {
                HashMap(verboseKvStore)
            }
        }

        fun build(): Event {

            // An empty type falls back to the default, and the result is cut to 100 characters.
            val eventType = type
                .let {
                    if (it.isEmpty()) {
                        null
                    } else {
                        it
                    }
                }
                .let {
                    it ?: DEFAULT_EVENT_TYPE
                }
                .take(CONSTRAINTS_STRING_MAX_LENGTH) ?: DEFAULT_EVENT_TYPE
            // An empty key is kept as it is. Only its length is limited.
            val eventKey = key.take(CONSTRAINTS_STRING_MAX_LENGTH)
            // The duration is used only when formatValue returns null. That happens when no value
            // was set and no throwable with a non-empty simple name was attached. For example, no
            // value with a duration of 3200 gives "2"... rather, gives "3".
            val eventValue = formatValue(value, throwable) ?: responseTimeInSeconds(durationInMs)

            // Identity, line and order are cut to 100 characters. The raw duration in milliseconds
            // is kept alongside the derived value.
            val event = Event(
                eventType, eventKey, eventValue,
                identity = identity?.take(CONSTRAINTS_STRING_MAX_LENGTH),
                line = line?.take(CONSTRAINTS_STRING_MAX_LENGTH),
                order = order?.take(CONSTRAINTS_STRING_MAX_LENGTH),
                durationInMs = durationInMs,
                isExplicitReport = explicitReport,
                triggerRealtimeTagsUpload = triggerRealtimeTagsUpload,
                installReferrerInKv = installReferrerInKv,
                prefixTypeWithGroupConfigurationStat = prefixTypeWithGroupConfigurationStat,
                prefixKeyWithGroupConfigurationStat = prefixKeyWithGroupConfigurationStat,
                prefixValueWithGroupConfigurationStat = prefixValueWithGroupConfigurationStat
            )

            // Each map is normalized into the event's own map, so the builder can be reused or
            // changed later without touching the event.
            kvStore?.let {
                event.kvStore.putAll(parseBundleToConstraintStringValues(it))
            }

            anonymousKvStore?.let {
                event.anonymousKvStore.putAll(parseBundleToConstraintStringValues(it))
            }

            verboseKvStore?.let {
                event.verboseKvStore.putAll(parseBundleToConstraintStringValues(it))
            }

            return event
        }
    }

    companion object {

        const val KV_KEY_INFO = "info"
        const val KV_KEY_ERROR_MESSAGE = "error_message"
        const val KV_KEY_STACK = "stack"

        /**
         * These are the accepted results for keyWs, and the only ones the WsResult annotation
         * lists.
         */
        const val WS_RESULT_SUCCESS = 0
        const val WS_RESULT_FAILURE = 1

        /**
         * The four value types are consecutive integers starting at 0. formatError matches on
         * exactly these.
         */
        const val VALUE_TYPE_HTTP = 0
        const val VALUE_TYPE_NETWORK = VALUE_TYPE_HTTP + 1
        const val VALUE_TYPE_WEBSERVICE = VALUE_TYPE_NETWORK + 1
        const val VALUE_TYPE_APP = VALUE_TYPE_WEBSERVICE + 1

        /**
         * This limits type, key, identity, line and order, and ordinary map keys and values.
         */
        private const val CONSTRAINTS_STRING_MAX_LENGTH = 100
        /**
         * This limits the formatted stack text and any value stored under the stack key.
         */
        private const val CONSTRAINTS_STACK_TRACE_STRING_MAX_LENGTH = 1_000

        /**
         * This is the upper end of the scale used by valueScaled.
         */
        private const val VALUES_SCALE_NUMBER_DEF = 10

        @JvmStatic
        fun newBuilder() = Builder()

        @JvmField
        val CREATOR: Parcelable.Creator<Event> = Creator()

        /**
         * Creates an event with no truncation, diacritic stripping or default type. Callers must
         * give already-normalized data. The maps are used as passed, not copied.
         */
        @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
        fun createEvent(
            type: String,
            key: String,
            value: String?,
            kvStore: HashMap<String, String> = HashMap(),
            anonymousKvStore: HashMap<String, String> = HashMap(),
            verboseKvStore: HashMap<String, String> = HashMap(),
            identity: String?,
            line: String?,
            order: String?,
            durationInMs: Int?,
            isExplicitReport: Boolean,
            triggerRealtimeTagsUpload: Boolean,
            installReferrerInKv: Boolean,
            prefixTypeWithGroupConfigurationStat: Boolean,
            prefixKeyWithGroupConfigurationStat: Boolean,
            prefixValueWithGroupConfigurationStat: Boolean
        ): Event {
            return Event(
                type, key, value, kvStore, anonymousKvStore, verboseKvStore, identity, line, order, durationInMs,
                isExplicitReport, triggerRealtimeTagsUpload, installReferrerInKv,
                prefixTypeWithGroupConfigurationStat, prefixKeyWithGroupConfigurationStat, prefixValueWithGroupConfigurationStat
            )
        }
    }

    /**
     * These annotations carry source retention only. They list the allowed integers for lint
     * checks and do not exist at runtime.
     */
    @IntDef(WS_RESULT_SUCCESS, WS_RESULT_FAILURE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class WsResult

    @IntDef(VALUE_TYPE_HTTP, VALUE_TYPE_NETWORK, VALUE_TYPE_WEBSERVICE, VALUE_TYPE_APP)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ValueType

    /**
     * This keeps the default Object form, the class name and hash code, and does not print the
     * fields.
     */
    override fun toString(): String {
        return super.toString()
    }

    /**
     * The parcel contains no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order is type, key, value, then each map as a count followed by key and value
     * pairs, then identity, line, order, duration and flags. createFromParcel reads in exactly
     * this order, so any change must be matched there.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type)
        dest.writeString(key)
        dest.writeString(value)

        // The count comes before the entries, so the reader knows how many pairs follow.
        kvStore.size.let {
            dest.writeInt(it)

            kvStore.entries.forEach {
                dest.writeString(it.key)
                dest.writeString(it.value)
            }
        }

        anonymousKvStore.size.let {
            dest.writeInt(it)

            anonymousKvStore.entries.forEach {
                dest.writeString(it.key)
                dest.writeString(it.value)
            }
        }

        verboseKvStore.size.let {
            dest.writeInt(it)

            verboseKvStore.entries.forEach {
                dest.writeString(it.key)
                dest.writeString(it.value)
            }
        }

        dest.writeString(identity)
        dest.writeString(line)
        dest.writeString(order)

        // presence flag, then the value; a single 0 when absent
        dest.writeInt(durationInMs?.let {
            dest.writeInt(1)
            it
        } ?: 0)

        // Each flag is written as one int, 1 or 0. The reader treats any nonzero value as true.
        dest.writeInt(if (isExplicitReport) 1 else 0)
        dest.writeInt(if (triggerRealtimeTagsUpload) 1 else 0)
        dest.writeInt(if (installReferrerInKv) 1 else 0)
        dest.writeInt(if (prefixTypeWithGroupConfigurationStat) 1 else 0)
        dest.writeInt(if (prefixKeyWithGroupConfigurationStat) 1 else 0)
        dest.writeInt(if (prefixValueWithGroupConfigurationStat) 1 else 0)
    }

    class Creator : Parcelable.Creator<Event> {

        /**
         * Reads the fields back in the order writeToParcel wrote them. The non-null assertions on
         * map entries, type and key hold for parcels written by writeToParcel, since those fields
         * are non-null there. A parcel from any other source could throw.
         */
        override fun createFromParcel(parcel: Parcel): Event {

            val type = parcel.readString()
            val key = parcel.readString()
            val value = parcel.readString()

            val kvStoreSize = parcel.readInt()
            // The capacity is preset to the stored count, but reading still depends on that count
            // matching the number of pairs that follow.
            val kvStore = HashMap<String, String>(kvStoreSize).apply {
                for (i in 0 until kvStoreSize) {
                    put(parcel.readString()!!, parcel.readString()!!)
                }
            }

            val anonymousKvStoreSize = parcel.readInt()
            val anonymousKvStore = HashMap<String, String>(anonymousKvStoreSize).apply {
                for (i in 0 until anonymousKvStoreSize) {
                    put(parcel.readString()!!, parcel.readString()!!)
                }
            }

            val verboseKvStoreSize = parcel.readInt()
            val verboseKvStore = HashMap<String, String>(verboseKvStoreSize).apply {
                for (i in 0 until verboseKvStoreSize) {
                    put(parcel.readString()!!, parcel.readString()!!)
                }
            }

            val identity = parcel.readString()
            val line = parcel.readString()
            val order = parcel.readString()
            // Reads the presence flag. The second int is read only when the flag is nonzero, which
            // mirrors the writer's format.
            val durationInMs = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
            val isExplicitReport = parcel.readInt() != 0
            val triggerRealtimeTagsUpload = parcel.readInt() != 0
            val installReferrerInKv = parcel.readInt() != 0
            val prefixTypeWithGroupConfigurationStat = parcel.readInt() != 0
            val prefixKeyWithGroupConfigurationStat = parcel.readInt() != 0
            val prefixValueWithGroupConfigurationStat = parcel.readInt() != 0

            return Event(
                type!!, key!!, value, kvStore, anonymousKvStore, verboseKvStore, identity, line, order, durationInMs,
                isExplicitReport, triggerRealtimeTagsUpload, installReferrerInKv,
                prefixTypeWithGroupConfigurationStat, prefixKeyWithGroupConfigurationStat, prefixValueWithGroupConfigurationStat
            )
        }

        /**
         * Parcelable arrays start filled with nulls, so the element type is nullable.
         */
        override fun newArray(size: Int): Array<Event?> {
            return arrayOfNulls(size)
        }
    }
}
