package playback.monitor

import androidx.media3.exoplayer.analytics.AnalyticsListener
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.source.LoadEventInfo

/** Told by the manifest load monitor how many manifest reloads in a row showed no progress. */
interface PlayerBehaviorListener {
    fun onManifestWithoutFragment(count: Int, eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo)
    fun onManifestSameByteLoaded(count: Int, eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo)
    fun onManifestSamePublishTime(count: Int, eventTime: AnalyticsListener.EventTime, dashManifest: DashManifest)
}
