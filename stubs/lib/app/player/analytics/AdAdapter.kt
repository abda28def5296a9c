// Stand-in for the ads adapter of the playback-quality reporting SDK (not served by Maven Central):
// tells the SDK's plugin what the player does while it plays ads.
package app.player.analytics

import androidx.media3.exoplayer.ExoPlayer

class AdAdapter(player: ExoPlayer?) : PlayerAdapter<ExoPlayer>(player) {
    override fun getPlayerName(): String = "Media3-ads"
}
