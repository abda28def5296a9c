/*
 * Gathers cast-session metadata into a CastRequestData plus top-level audio, caption and
 * custom-data fields, which Gson serializes under the SerializedName keys. Callers run the update
 * methods for the sources they have, such as the device, channel, content details, program,
 * record, app info and identities. Each method overwrites only the fields it sets, so the order of
 * calls decides which source wins for shared fields such as duration, contentId, groupId and
 * channelName. For example, calling updateFromChannel and then updateFromProgram keeps the
 * channel's epg id, because updateFromProgram fills it only when it is empty.
 */
package com.welvelia.android.gen8.core.app.cast

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.text.format.DateUtils
import app.base.ResourceIds
import app.content.ContinueWatching
import app.util4.getPackageInfoCompat
import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.CastDevice
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.annotations.SerializedName
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * This class represents a data-set you'd like to add as part of a CastMediaContent
 */
class CastMediaInfo {

    @SerializedName("contentMetadata")
    val contentMetadata = CastRequestData()

    @SerializedName("customData")
    private var customData: String? = null

    @SerializedName("preferredAudio")
    private var preferredAudio: String? = null

    @SerializedName("preferredCaption")
    private var preferredCaption: String? = null

    fun updateFromCastDevice(castDevice: CastDevice?) {
        // A null device writes empty strings, which clears the values of an earlier device instead
        // of keeping them.
        contentMetadata.castDeviceId = castDevice?.deviceId ?: ""
        contentMetadata.castDeviceName = castDevice?.modelName ?: ""
        contentMetadata.castFriendlyName = castDevice?.friendlyName ?: ""
    }

    fun updateFromChannel(channel: Channel, isLive: Boolean = true) {
        contentMetadata.channelName = channel.title
        if (isLive) {
            // For non-live content isLimited is left untouched, so it keeps any earlier value.
            contentMetadata.isLimited = channel.isSessionControlled
        }
        contentMetadata.channelServiceId = channel.serviceId
        contentMetadata.channelEpgId = channel.epgId
    }

    fun updateFromContentDetails(
        contentDetail: ContentDetails,
        playableItem: PlayableItem?
    ) {
        contentDetail.duration?.let {
            // Converts seconds to milliseconds, so a duration of 90 becomes 90000.
            contentMetadata.duration = (it * DateUtils.SECOND_IN_MILLIS)
        }

        playableItem?.option?.productId?.let {
            contentMetadata.contentId = it
        }

        contentDetail.groupId?.let {
            contentMetadata.groupId = it
        }

        playableItem?.store?.let {
            contentMetadata.storeId = it.id
            // The store name overwrites any channel name set earlier by updateFromChannel.
            contentMetadata.channelName = it.name
        }

        playableItem?.offerId?.let {
            contentMetadata.offerId = it
        }
    }

    fun updateFromContinueWatching(continueWatching: ContinueWatching) {
        // Both values are assigned even when they are null, which erases earlier preferences.
        preferredAudio = continueWatching.language
        preferredCaption = continueWatching.subtitlesLanguage
    }

    fun setCustomData(value: String?) {
        customData = value
    }

    fun updateFromAppInfo(context: Context) {
        // If the package lookup fails, the version is reported as "unknown" rather than failing.
        val appVersion = try {
            val packageManager = context.packageManager
            val packageName = context.packageName
            val pInfo = packageManager.getPackageInfoCompat(packageName)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }
        contentMetadata.originAppVersionName = appVersion
        contentMetadata.originAppName = context.getString(ResourceIds.appName)
        contentMetadata.originOsName = "android"
        contentMetadata.originOsVersionName = Build.VERSION.RELEASE
    }

    fun updateFromMediaStream(selectedMedia: MediaStream) {
        contentMetadata.setServiceType(selectedMedia.type)
    }

    fun updateFromProgram(program: Program) {
        contentMetadata.startDate = program.startDateMs
        contentMetadata.endDate = program.endDateMs
        contentMetadata.duration = program.durationMs
        contentMetadata.contentId = program.id
        // Only fills the epg id when nothing has set one yet, so a channel's id takes precedence.
        if (TextUtils.isEmpty(contentMetadata.channelEpgId)) {
            contentMetadata.channelEpgId = program.channelEpgId
        }

        program.plurimediaId?.let {
            contentMetadata.groupId = it
        }
    }

    fun updateFromRecord(record: Record) {
        // The duration is the difference between the timestamps. For example, a begin of 1000 and
        // an end of 4600 give 3600, in the timestamps' own unit.
        contentMetadata.duration = record.endTimestamp - record.beginTimestamp
        record.diffusionId?.let { contentMetadata.contentId = it }
        record.plurimediaId?.let { contentMetadata.groupId = it }
    }

    fun updateFromIdentities(ascId: String?, profileId: String?, sunSerializedIdentities: String?) {
        ascId?.let {
            contentMetadata.ascId = it
        }
        profileId?.let {
            contentMetadata.profileId = it
        }
        // Parses the string as a JSON array into a list of untyped values. If parsing throws, the
        // result is null, and that null still overwrites any identities stored earlier.
        sunSerializedIdentities?.let { it ->
            val identities = try {
                val typeToken = object : TypeToken<List<Any>>() {}
                Gson().fromJson<List<Any>>(
                    it,
                    typeToken.type
                )
            } catch (e: Exception) {
                null
            }
            contentMetadata.applicationIdentities = identities
        }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(CastMediaInfo::class.java)
    }
}
