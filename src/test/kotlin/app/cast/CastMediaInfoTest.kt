package app.cast

import android.app.Application
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import com.dalrera.android.tv.record.model.Record
import com.dalrera.android.tv.v2.model.MediaStream
import com.google.android.gms.cast.CastDevice
import com.google.gson.Gson
import com.welvelia.android.gen8.core.app.cast.CastMediaInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The custom data a cast media carries to the receiver (CastMediaInfo, sent as JSON): what the
 * stream, the device, the channel, the programme or the recording and the user's identities give.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CastMediaInfoTest {

    private fun stream(type: MediaStream.StreamType) = MediaStream().apply { this.type = type }

    private fun channel(limited: Boolean) = Channel(
        id = "ch-1", epgId = "epg-ch-1", serviceId = "svc-1", isAccess = true, canCast = true, isUhd = false,
        isNpvr = true, npvrId = null, isAdult = false, isStartOver = false, startOverId = null, isTimeShift = false,
        timeShiftId = null, isSessionControlled = limited, isStreamAvailable = true, title = "Channel One",
        description = null, number = 1, categories = emptyList(), images = emptyList(), replayCatalogId = null,
        liveStreams = emptyList(), isFast = false, regionCode = null, thirdPartyApplicationId = null,
        hasAffOnNpvr = false, hasAffOnTimeShift = false, hasAffOnStartOver = false,
    )

    private fun program() = Program(
        id = "prog-7", channelEpgId = "epg-from-program", startDateMs = 1_000_000, endDateMs = 4_600_000,
        title = "News", genre = "Information", image = null, imageWithTitle = null, isPrimeTime1 = false, isLive = true,
        nextBroadcastId = null, isRestartable = false, subTitle = null, plurimediaId = "pm-7", seasonNumber = null,
        episodeNumber = null, moralityLevel = null, eventName = null, eventPlace = null, eventDate = null,
        championshipName = null, championshipRound = null, isMultiplexable = false, optaId = null, optaSdApiId = null,
        subGenre = null,
    )

    private fun json(info: CastMediaInfo): JSONObject = JSONObject(Gson().toJson(info))

    @Test
    fun aLiveProgrammeKeepsTheChannelsEpgIdAndItsLimit() {
        // In the order the cast view model applies them for a live programme.
        val info = CastMediaInfo().apply {
            updateFromMediaStream(stream(MediaStream.StreamType.LIVE_RESTART))
            updateFromCastDevice(CastDevice("cc-1", "Living room TV", "Chromecast Ultra"))
            setCustomData("license-request")
            updateFromChannel(channel(limited = true))
            updateFromProgram(program())
        }

        val json = json(info)
        val content = json.getJSONObject("contentMetadata")
        assertEquals("license-request", json.getString("customData"))
        assertEquals("live", content.getString("serviceType"))
        assertEquals("prog-7", content.getString("id"))
        assertEquals("epg-ch-1", content.getString("channelEpgId"))
        assertEquals("pm-7", content.getString("groupId"))
        assertEquals(3_600_000L, content.getLong("duration"))
        assertTrue(content.getBoolean("isLimited"))
        assertEquals("Chromecast Ultra", content.getString("castDeviceName"))
        assertEquals("Living room TV", content.getString("castFriendlyName"))
        assertEquals("2.3", content.getString("apiVersion"))
    }

    @Test
    fun aRecordingLastsItsRecordedTimeAndIsNotLimitedByItsChannel() {
        val record = Record(
            recordingId = "rec-1", title = "Match", subtitle = null, epgId = "epg-ch-1", diffusionId = "diff-9",
            plurimediaId = null, beginTimestamp = 10_000, endTimestamp = 70_000, beginMargin = 0, endMargin = 0,
            images = emptyList(), category = null, expireTimestamp = null,
        )
        val info = CastMediaInfo().apply {
            updateFromMediaStream(stream(MediaStream.StreamType.NPVR))
            updateFromRecord(record)
            updateFromChannel(channel(limited = true), false)
        }

        val content = json(info).getJSONObject("contentMetadata")
        assertEquals("npvr", content.getString("serviceType"))
        assertEquals(60_000L, content.getLong("duration"))
        assertEquals("diff-9", content.getString("id"))
        assertFalse(content.getBoolean("isLimited"))
        assertEquals("svc-1", content.getString("channelServiceId"))
    }

    @Test
    fun identitiesThatDontParseAreDroppedButTheIdsStay() {
        val info = CastMediaInfo().apply {
            updateFromIdentities("asc-1", "line-2", """[{"type":"ascId","value":"asc-1"}]""")
        }
        assertEquals(1, json(info).getJSONObject("contentMetadata").getJSONArray("applicationIdentities").length())

        info.updateFromIdentities(null, null, "not json")

        val content = json(info).getJSONObject("contentMetadata")
        assertEquals("asc-1", content.getString("ascId"))
        assertEquals("line-2", content.getString("profileId"))
        assertFalse(content.has("applicationIdentities"))
    }
}
