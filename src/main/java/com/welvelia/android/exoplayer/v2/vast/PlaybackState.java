package com.welvelia.android.exoplayer.v2.vast;

/**
 * Four playback states: none, playing, buffering and paused.
 */
public enum PlaybackState {
    NONE,
    PLAYING,
    BUFFERING,
    PAUSED
}
