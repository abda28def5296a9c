package com.dalrera.android.tv.v2.model

import android.net.Uri

/**
 * A stream offered in several forms (DASH or SmoothStreaming, Widevine or PlayReady): all of them
 * are kept in [drmMediaStreams], and the one to play is [drmMediaStream] (the first one until the
 * DRM session provider picks another for the device).
 */
class MultiDrmMediaStream : MediaStream() {

    var drmMediaStreams: List<DrmMediaStream> = emptyList()
        private set

    class Builder(private val stream: MultiDrmMediaStream = MultiDrmMediaStream()) {
        private val base = MediaStream.Builder(stream)

        fun withType(type: StreamType) = apply { base.withType(type) }

        fun withDrmStreams(streams: List<DrmMediaStream>) = apply {
            stream.drmMediaStreams = streams
            if (stream.drmMediaStream == null) base.withDrmMediaStream(streams.firstOrNull())
        }

        /** Whether fast-forward over the stream's ad breaks is blocked (anti-fast-forward). */
        fun withAffiliateFlag(enabled: Boolean) = apply { stream.antiFastForwardEnabled = enabled }

        fun withMediaContent(content: MediaContent) = apply { base.withMediaContent(content) }

        fun withEntitlementId(entitlementId: String) = apply { base.withEntitlementId(entitlementId) }

        fun withVastUri(uri: Uri) = apply { base.withVastUri(uri.toString()) }

        fun drmMediaStream(drmMediaStream: DrmMediaStream?) = apply { base.withDrmMediaStream(drmMediaStream) }

        fun build(): MultiDrmMediaStream {
            base.build()
            return stream
        }
    }

    companion object {
        fun builder() = Builder()

        /** A builder of a new stream with every field of [source]. */
        fun builder(source: MultiDrmMediaStream) = Builder(MultiDrmMediaStream().also { copy ->
            copy.drmMediaStreams = source.drmMediaStreams
            copy.copyFrom(source)
        })
    }
}
