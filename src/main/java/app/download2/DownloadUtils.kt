/*
 * Helpers that connect Media3 download and manifest types to the app's download models. They
 * estimate size and quality from a Format and check whether mapped tracks are playable. They also
 * serialize a MediaStream to JSON bytes and parse it back, and map download restrictions to
 * scheduler Requirements. A Media3 Download becomes a DownloadItem by first parsing the stored
 * request data, which uses the same DownloadMediaStream JSON shape that toJsonBytes writes. If
 * that data cannot be parsed, a fallback stream is built from the request URI.
 */
package app.download2

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.scheduler.Requirements
import androidx.media3.exoplayer.source.TrackGroupArray
import androidx.media3.exoplayer.trackselection.MappingTrackSelector
import app.download.DownloadErrorCode
import app.download.DownloadException
import app.download.DownloadMediaStream
import app.download.DownloadQuality
import app.download.DownloadRestrictions
import app.download.DownloadStatus
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.gson.Gson
import kotlin.math.roundToLong

// =====================
// Format / Manifest utils
// =====================

internal fun estimateSizeMb(format: Format, manifest: Any?): Int {
    // Integer division truncates at each step, so 5,000,000 bytes yields 4 MB.
    return (estimateBytes(format, manifest) / 1024 / 1024).toInt()
}

private fun estimateBytes(format: Format, manifest: Any?): Long {
    val encodedBitRate: Int = format.bitrate
    // The manifest must be a DashManifest; any other type, or null, makes this cast throw.
    val durationMs: Long = (manifest as DashManifest).durationMs
    // Bitrate in bits per second times milliseconds, divided by 8000, gives bytes: 2,000,000 bps
    // over 60,000 ms is 15,000,000 bytes.
    return encodedBitRate * durationMs / 8000
}

internal fun qualityForHeight(format: Format): DownloadQuality {
    val height: Int = format.height
    // Heights 0 to 400 map to MINIMUM and 401 to 700 to STANDARD. Everything else maps to MAXIMUM,
    // which includes 720 or 1080 as well as values below 0.
    return when {
        height in 0..400 -> DownloadQuality.MINIMUM
        height in 401..700 -> DownloadQuality.STANDARD
        else -> DownloadQuality.MAXIMUM
    }
}

private fun isPlayableRendererType(rendererType: Int): Boolean {
    // Only video, audio and text renderers count as playable; renderers of any other type are
    // ignored.
    return rendererType == C.TRACK_TYPE_VIDEO ||
            rendererType == C.TRACK_TYPE_AUDIO ||
            rendererType == C.TRACK_TYPE_TEXT
}

fun MappingTrackSelector.MappedTrackInfo.hasTracksOfType(rendererIndex: Int): Boolean {
    val trackGroups: TrackGroupArray = getTrackGroups(rendererIndex)
    // A renderer with no track groups is rejected before its type is even checked.
    if (trackGroups.length == 0) return false
    return isPlayableRendererType(getRendererType(rendererIndex))
}

fun MappingTrackSelector.MappedTrackInfo.hasAnyTrack(): Boolean {
    // Stops at the first renderer with playable tracks; with zero renderers the result is false.
    for (i in 0 until rendererCount) {
        if (hasTracksOfType(i)) return true
    }
    return false
}

// =====================
// Media / JSON utils
// =====================

internal fun extractMediaContentId(mediaStream: MediaStream): String? =
    mediaStream.mediaContent?.id

/**
 * URIs are stored as strings, and media content is encoded through the resolver so
 * parseMediaStream can decode it with the same resolver.
 */
internal fun toJsonBytes(mediaStream: MediaStream, resolver: MediaContentResolver): ByteArray {
    val vastUri: Uri? = mediaStream.vastUri
    val streamUri: Uri? = mediaStream.streamUri

    val requestData = DownloadMediaStream(
        vastUri = vastUri?.toString(),
        type = mediaStream.type,
        entitlementId = mediaStream.entitlementId,
        mediaContent = mediaStream.mediaContent?.let(resolver::encode),
        streamUri = streamUri?.toString(),
        streamProtocol = mediaStream.streamProtocol,
        streamProtection = mediaStream.streamProtection,
        isDashHD = mediaStream.isDashHD
    )
    val json = Gson().toJson(requestData)
    return json.toByteArray(Charsets.UTF_8)
}

/**
 * Every failure, whether empty input, malformed JSON or a builder error, surfaces as a
 * DownloadException with MEDIA_DOWNLOAD_CONVERT, so callers catch a single type.
 */
@kotlin.jvm.Throws(DownloadException::class)
private fun parseMediaStream(bytes: ByteArray, resolver: MediaContentResolver): MediaStream {
    // 1. Handle empty input
    if (bytes.isEmpty()) {
        throw DownloadException(
            DownloadErrorCode.MEDIA_DOWNLOAD_CONVERT,
            "No data"
        )
    }

    return try {
        // 2. JSON -> DTO
        val requestData = bytes.toString(Charsets.UTF_8)
            .let { json ->
                Gson().fromJson(json, DownloadMediaStream::class.java)
            }

        // 3. DTO -> MediaStream (use MediaStream.Builder)
        val builder = MediaStream.builder().apply {
            // Vast URI
            requestData.vastUri?.let { withVastUri(it) }

            // Stream URI
            requestData.streamUri?.let { withUri(it) }

            // Extras
            requestData.streamProtection?.let { withProtection(it) }
            // Each builder setter runs only for a non-null DTO field, so fields missing from the
            // JSON keep the builder's defaults.
            requestData.streamProtocol?.let { withProtocol(it) }
            requestData.type?.let { withType(it) }
            requestData.entitlementId?.let { withEntitlementId(it) }

            // MediaContent dedicated resolver
            requestData.mediaContent?.let(resolver::decode)?.let { withMediaContent(it) }
        }

        // 4. Build final object, with the HD flag the serializer wrote
        builder.build().also { it.isDashHD = requestData.isDashHD }

    } catch (t: Throwable) {
        throw DownloadException(
            DownloadErrorCode.MEDIA_DOWNLOAD_CONVERT,
            t
        )
    }
}

// =====================
// Download / Requirements utils
// =====================

internal fun toRequirements(restrictions: DownloadRestrictions): Requirements {
    // Wi-Fi-only restrictions require an unmetered network; otherwise any network connection is
    // enough.
    return if (restrictions.wifiOnly) {
        Requirements(Requirements.NETWORK_UNMETERED)
    } else {
        Requirements(Requirements.NETWORK)
    }
}

/**
 * Converts a Media3 download into an app DownloadItem by mapping its state, estimating its total
 * size and recovering its MediaStream from the request data.
 */
fun Download.toDownloadItem(converter: MediaContentResolver): app.download.DownloadItem {
    // States outside the five listed, such as removing or restarting, are reported as IDLE.
    var downloadStatus = when (state) {
        Download.STATE_QUEUED -> DownloadStatus.QUEUED
        Download.STATE_DOWNLOADING -> DownloadStatus.DOWNLOADING
        Download.STATE_COMPLETED -> DownloadStatus.DOWNLOADED
        Download.STATE_STOPPED -> DownloadStatus.STOPPED
        Download.STATE_FAILED -> DownloadStatus.FAILED
        else -> DownloadStatus.IDLE
    }

    // Estimated total size: exact above 90 %, otherwise rounded to steps of 30 000 000 bytes
    val availableFromMs = when {
        // The total is extrapolated from the bytes received so far: 95,000,000 bytes at 95 % gives
        // 100,000,000.
        percentDownloaded > 90 -> {
            val totalSize = bytesDownloaded * 100 / percentDownloaded
            totalSize.toLong()
        }
        percentDownloaded > 0 ->{
            val totalSize = bytesDownloaded * 100 / percentDownloaded
            // At 50 % with 40,000,000 bytes, the total of 80,000,000 divided by 30,000,000 is
            // 2.67, which rounds to 3 and gives 90,000,000.
            30000000 * (totalSize / 30000000).roundToLong()
        }
        else -> -1L
    }

    // parseMediaStream wraps every failure in a DownloadException, so this catch turns any bad
    // request data into null.
    var ms = try {
        parseMediaStream(request.data,converter)
    } catch (e: DownloadException) {
        null
    }
    if (ms == null) {
        downloadStatus = DownloadStatus.CORRUPTED
    }
    // Quality is not derived from the download; STANDARD is passed for every item.
    var downloadQuality = DownloadQuality.STANDARD

    // A corrupted entry still gets a stream, built from the request URI and the download itself,
    // so callers receive a non-null MediaStream.
    if(ms == null){
        ms= MediaStream.builder()
            .withUri(request.uri.toString())
            .withProtocol(DownloadRepositoryImpl.getStreamType(request.uri))
            .withMediaContent(DownloadRepositoryImpl.DownloadMediaItem(this))
            .build()
    }

    // The size estimate goes in as availableFrom, and progress may be negative when Media3 reports
    // the percentage as unset.
    return DownloadItem(downloadStatus, downloadQuality, ms, this.percentDownloaded, availableFromMs)
}
