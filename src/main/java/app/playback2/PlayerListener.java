/*
 * Callback contract for a media player. Implementers receive errors and supply the current title
 * and id, labels, language and bitrate for a MediaStream, and availability for a MediaPlayerError.
 * isPlaying and getSubtitle have default bodies that delegate to DefaultImpls, returning false and
 * null unless overridden.
 */
package app.playback2;

import com.dalrera.android.tv.v2.model.MediaPlayerError;
import com.dalrera.android.tv.v2.model.MediaStream;

public interface PlayerListener {
    void onError(Exception error);

    String getCurrentTitle();

    default String getSubtitle() { return DefaultImpls.getSubtitle(this); }

    String getAudioLabel(MediaStream stream);

    String getCurrentId();

    default boolean isPlaying() { return DefaultImpls.isPlaying(this); }

    String getVideoLabel(MediaStream stream);

    boolean isAvailable(MediaPlayerError error);

    String getSubtitleLabel(MediaStream stream);

    Double getBitrate(MediaStream stream);

    String getLanguage(MediaStream stream);

    // Default implementations used by implementers that do not override them
    abstract class DefaultImpls {
        public static boolean isPlaying(PlayerListener listener) {
            return false;
        }

        public static String getSubtitle(PlayerListener listener) {
            return null;
        }
    }
}
