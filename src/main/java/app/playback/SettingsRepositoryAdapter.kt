/*
 * Supplies the download layer with the controller's bandwidth data service as its DRM
 * configuration and the given codec for media content.
 */
package app.playback

import app.download2.DownloadCallback
import app.download2.MediaContentResolver
import app.drm2.DrmConfig

class SettingsRepositoryAdapter(
    private val appController: AppController,
    private val channelIdCodec: ChannelIdCodec,
) : DownloadCallback() {
    override fun getDrmConfig(): DrmConfig = appController.bandwidthDataService

    override fun getMediaContentResolver(): MediaContentResolver = channelIdCodec
}
