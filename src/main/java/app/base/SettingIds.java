/*
 * Holds view ids of settings entries in static fields.
 */
package app.base;

import com.welvelia.android.gen8.sfr.R;

public abstract class SettingIds {

    public static int audioTrack = R.id.setting_audio_track;
    /**
     * Points at the setting_player_overlay id.
     */
    public static int playerOption = R.id.setting_player_overlay;
    public static int subtitle = R.id.setting_subtitle;
    public static int videoQuality = R.id.setting_video_quality;
}
