/*
 * Holds the string resource ids of the overlay's format strings for the frame statistics, network
 * and stream lines.
 */
package app.playback.qos;

import com.welvelia.android.gen8.sfr.R;

public abstract class QsStrings {

    public static int FRAME_STATS_FORMAT = R.string.qs_frame_stats_format;
    public static int NETWORK_FORMAT = R.string.qs_network_format;
    public static int STREAM_FORMAT = R.string.qs_stream_format;
}
