/*
 * Describes a stream the player can be given: a DrmMediaStream with uri, protocol, protection and
 * license URL, plus entitlement id, content metadata, stream type, a fast-forward flag and VAST ad
 * data. Builder sets fields on a MediaStream and creates the DrmMediaStream only in build.
 * Externalizable persistence uses one fixed field order in writeExternal and readExternal, with
 * the nested enums turning the stored strings back into constants. equals and hashCode look only
 * at the DRM uri, protocol and protection, while isSameStreamAs compares the attached content
 * instead.
 */
package com.dalrera.android.tv.v2.model

import android.net.Uri
import java.io.Externalizable
import java.io.IOException
import java.io.ObjectInput
import java.io.ObjectOutput
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import text.StringChecks

/**
 * Define stream
 *
 * - uri
 * - type
 * - protocol (hls, ss, dash, etc.)
 * - protection (wv, pr, etc.)
 */
open class MediaStream : Externalizable {

    enum class StreamType(val value: String) {
        LIVE("live"),
        LIVE_RESTART("live_restart"),
        REPLAY("replay"),
        VOD("vod"),
        OTG("otg"),
        NPVR("npvr"),
        RADIO("radio"),
        OTHER("other");

        companion object {

            /**
             * Linear search by string value. Null or any unknown string gives OTHER, and the match
             * is case-sensitive, so "vod" gives VOD but "VOD" gives OTHER.
             */
            fun fromValue(v: String?): StreamType {
                StreamType.values().forEach {
                    if (it.value == v) return it
                }
                return OTHER
            }
        }
    }

    enum class StreamProtocol(val value: String) {
        HLS("hls"),
        SS("ss"),
        DASH("dash"),
        UNKNOWN("unknown");

        companion object {

            fun fromValue(v: String?): StreamProtocol {
                StreamProtocol.values().forEach {
                    if (it.value == v) return it
                }
                return UNKNOWN
            }
        }
    }

    enum class StreamProtection(val value: String) {

        WIDEVINE("wv"),
        PLAYREADY("pr"),
        NONE("none");

        companion object {

            fun fromValue(v: String?): StreamProtection {
                StreamProtection.values().forEach {
                    if (it.value == v) return it
                }
                return NONE
            }
        }
    }

    companion object {

        private const val serialVersionUID = 2949138928598951549L
        const val EXTERNALIZABLE_VERSION = 1

        private val LOGGER: Logger =
                LoggerFactory.getLogger(MediaStream::class.java)

        fun createBuilder(): Builder {
            return Builder()
        }
        /**
         * The builder keeps this same instance, not a copy, so its with-methods and build change
         * mediaStream itself.
         */
        fun createBuilderFrom(mediaStream: MediaStream): Builder {
            return Builder(mediaStream)
        }

        fun builder(): Builder = createBuilder()

        fun builder(mediaStream: MediaStream): Builder = createBuilderFrom(mediaStream)

        /**
         * Two nulls count as equal and one null as unequal. Two non-null streams go to
         * isSameStreamAs, which returns false when neither has media content.
         */
        fun areStreamsEqual(first: MediaStream?, second: MediaStream?): Boolean {

            return if (first == null && second == null) {
                true
            } else if (first != null && second != null) {
                first.isSameStreamAs(second)
            } else {
                false
            }
        }
    }

    /**
     * Derived from drmMediaStream; without one, the uri is null and protocol and protection report
     * UNKNOWN and NONE.
     */
    val streamUri: Uri? get() = drmMediaStream?.uri
    val streamProtocol: StreamProtocol get() = drmMediaStream?.protocol ?: StreamProtocol.UNKNOWN
    val streamProtection: StreamProtection get() = drmMediaStream?.protection ?: StreamProtection.NONE

    var isDashHD: Boolean = true

    /** Entitlement id */
    var entitlementId: String? = null
        protected set

    /** Metadata of the content associated to this stream */
    var mediaContent: MediaContent? = null
        protected set

    /** Type of stream like vod or npvr */
    var type: StreamType? = null
    var antiFastForwardEnabled: Boolean? = null

    /** Stream to play with Drm information if needed */
    open var drmMediaStream: DrmMediaStream? = null
        protected set

    /** Vast uri*/
    var vastUri: Uri? = null
        protected set

    /** Vast response */
    var vastResponse: String? = null
        protected set

    /**
     * Return true if the stream can be passed to the player
     * Also check that uri is assigned
     */
    open fun lookPlayable(): Boolean {
        // Protocol and protection are not checked; a uri alone is enough.
        return drmMediaStream?.uri != null
    }

    /**
     * Check if two streams are equivalent even if they have different fields
     */
    /** Takes every field of [source] (a copy of a stream under another class). */
    protected fun copyFrom(source: MediaStream) {
        // Fields are copied by reference, so mediaContent and drmMediaStream end up shared with
        // source.
        isDashHD = source.isDashHD
        entitlementId = source.entitlementId
        mediaContent = source.mediaContent
        type = source.type
        antiFastForwardEnabled = source.antiFastForwardEnabled
        drmMediaStream = source.drmMediaStream
        vastUri = source.vastUri
        vastResponse = source.vastResponse
    }

    /**
     * Only the media content decides the result. Both streams must carry content, and two streams
     * with none are treated as different.
     */
    fun isSameStreamAs(anotherStream: MediaStream): Boolean {
        val mC = this.mediaContent
        val anotherMediaContent = anotherStream.mediaContent
        if (mC == null && anotherMediaContent == null) {
            return false
        } else if (mC != null && anotherMediaContent != null) {
            return mC.isSameMediaContentAs(anotherMediaContent)
        }
        return false
    }

    /**
     * Comparing javaClass means a subclass instance never equals a plain MediaStream with the same
     * DRM data. The license URL and all non-DRM fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val anEquals = other as MediaStream
        return drmMediaStream?.uri == anEquals.drmMediaStream?.uri
                && drmMediaStream?.protocol == anEquals.drmMediaStream?.protocol
                && drmMediaStream?.protection == anEquals.drmMediaStream?.protection
    }

    override fun hashCode(): Int {
        // Hashes the same three fields that equals compares, substituting the enum defaults when
        // drmMediaStream is null.
        var result = drmMediaStream?.uri?.hashCode() ?: 0
        result = 31 * result + (drmMediaStream?.protocol ?: StreamProtocol.UNKNOWN).hashCode()
        result = 31 * result + (drmMediaStream?.protection ?: StreamProtection.NONE).hashCode()
        return result
    }

    override fun toString(): String {
        return ""
    }

    @Throws(IOException::class)
    override fun writeExternal(out: ObjectOutput) {

        // readExternal reads the fields in this write order, so adding or moving a field means
        // changing both methods.
        out.writeInt(EXTERNALIZABLE_VERSION)

        out.writeObject(drmMediaStream?.uri?.toString())
        out.writeObject(vastUri?.toString())
        out.writeObject(vastResponse)
        // Defaults are substituted, so protocol and protection are always written as non-null
        // strings, which readExternal relies on when casting them to String.
        out.writeObject((drmMediaStream?.protocol ?: StreamProtocol.UNKNOWN).value)
        out.writeObject((drmMediaStream?.protection ?: StreamProtection.NONE).value)
        out.writeObject(type?.value)
        out.writeObject(entitlementId)
        out.writeObject(mediaContent)
        out.writeObject(antiFastForwardEnabled)
    }

    private fun stringToUri(string: String?): Uri? {
        return if (string == null) null else Uri.parse(string)
    }

    @Throws(ClassNotFoundException::class, IOException::class)
    override fun readExternal(objectInput: ObjectInput) {
        val version = objectInput.readInt()

        // Storing drmMediaStream uri and protocol info
        val drmUri = stringToUri(objectInput.readObject() as String?)
        vastUri = stringToUri(objectInput.readObject() as String?)
        vastResponse = objectInput.readObject() as String?
        val drmProtocol = StreamProtocol.fromValue(objectInput.readObject() as String)
        val drmProtection = StreamProtection.fromValue(objectInput.readObject() as String)
        this.type =
                StreamType.fromValue(objectInput.readObject() as String?)

        // Only a non-null uri produces a DrmMediaStream. Otherwise drmMediaStream keeps its
        // current value and the protocol and protection read above are dropped. The license URL is
        // not stored, so a restored stream has none.
        if (drmUri != null) {
            drmMediaStream = DrmMediaStream(drmUri, drmProtocol, drmProtection)
        }

        this.entitlementId = objectInput.readObject() as String?

        try {
            // Any exception while reading the content object is caught, mediaContent is left
            // unchanged, and reading continues with the fast-forward flag.
            this.mediaContent = objectInput.readObject() as MediaContent?
        } catch (e: Exception) {
            // Nothing to do
        }

        antiFastForwardEnabled = objectInput.readObject() as Boolean?
    }

    /**
     * Stream builder
     */
    class Builder @JvmOverloads constructor(private var mediaStream: MediaStream = MediaStream()) {

        /**
         * Held apart from mediaStream until build, because a DrmMediaStream is immutable and needs
         * its uri when it is constructed.
         */
        private var uri: Uri? = null
        private var protocol: StreamProtocol = StreamProtocol.UNKNOWN
        private var protection: StreamProtection = StreamProtection.NONE

        /**
         * If withUri also supplies a uri, build replaces this stream and keeps only its license
         * URL.
         */
        fun withDrmMediaStream(stream: DrmMediaStream?) = apply {
            mediaStream.drmMediaStream = stream
        }

        fun drmMediaStream(stream: DrmMediaStream?) = withDrmMediaStream(stream)

        fun withUri(uri: String) = apply {
            // A blank string clears any earlier uri, so build then leaves drmMediaStream
            // untouched.
            this.uri = if (StringChecks.isBlank(uri)) null else Uri.parse(uri)
        }

        fun withVastUri(uri: String) = apply {
            mediaStream.vastUri = if (StringChecks.isBlank(uri)) null else Uri.parse(uri)
        }

        fun withProtocol(protocol: StreamProtocol) = apply {
            this.protocol = protocol
        }

        fun withProtection(protection: StreamProtection) = apply {
            this.protection = protection
        }

        fun withMediaContent(mediaContent: MediaContent): Builder {
            mediaStream.mediaContent = mediaContent
            return this
        }

        fun withEntitlementId(entitlementId: String): Builder {
            mediaStream.entitlementId = entitlementId
            return this
        }

        fun withType(type: StreamType): Builder {
            this.mediaStream.type = type
            return this
        }

        fun build(): MediaStream {
            // Without a uri, the builder's protocol and protection are ignored and the existing
            // drmMediaStream is returned unchanged. With one, the new DrmMediaStream takes the
            // builder's protocol and protection and reuses the old stream's license URL, if any.
            uri?.let {
                val drm = mediaStream.drmMediaStream
                mediaStream.drmMediaStream = DrmMediaStream(
                    it,
                    protocol,
                    protection,
                    drm?.licenseUrl
                )
            }
            return mediaStream
        }
    }
}
