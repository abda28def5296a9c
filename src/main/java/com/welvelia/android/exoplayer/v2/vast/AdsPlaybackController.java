/*
 * Contract for wrapping a content MediaSource in an AdsMediaSource, built either from VAST XML
 * text or from an ad tag URL for live content, for a given ExoPlayer and AdViewProvider. Player,
 * PlayerView and listener are supplied through setters.
 */
package com.welvelia.android.exoplayer.v2.vast;

import androidx.media3.common.AdViewProvider;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ads.AdsMediaSource;
import androidx.media3.ui.PlayerView;

public interface AdsPlaybackController {
    AdsMediaSource createAdsMediaSource(MediaSource mediaSource, String vastXml, ExoPlayer exoPlayer, AdViewProvider adViewProvider);

    /**
     * The live variant takes an ad tag URL where createAdsMediaSource takes inline VAST XML.
     */
    AdsMediaSource createLiveAdsMediaSource(MediaSource mediaSource, String adTagUrl, ExoPlayer exoPlayer, AdViewProvider adViewProvider);

    void release();

    void reset();

    void setAdsLoaderListener(AdsLoaderListener adsLoaderListener);

    void setPlayer(Player player);

    void setPlayerView(PlayerView playerView);
}
