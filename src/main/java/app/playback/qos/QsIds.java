/*
 * Exposes the R.id values of the QoS overlay's views as static fields of one class, so the overlay
 * code names its histograms, panels and text views here rather than through R.id.
 */
package app.playback.qos;

import com.welvelia.android.gen8.sfr.R;

public abstract class QsIds {

    /**
     * BANDWIDTH_HISTOGRAM and BANDWIDTH_HISTOGRAM_2 are two separate view ids.
     */
    public static int BANDWIDTH_HISTOGRAM = R.id.qs_bandwidth_histogram;
    public static int BANDWIDTH_HISTOGRAM_2 = R.id.qs_bandwidth_histogram_2;
    public static int BANDWIDTH_PANEL = R.id.qs_bandwidth_panel;
    public static int BANDWIDTH_TEXT = R.id.qs_bandwidth_text;
    public static int BOTTOM_LABEL = R.id.qs_bottom_label;
    public static int BUFFER_HEALTH_HISTOGRAM = R.id.qs_buffer_health_histogram;
    public static int BUFFER_HEALTH_TEXT = R.id.qs_buffer_health_text;
    public static int CODEC_TEXT = R.id.qs_codec_text;
    public static int CONNECTION_PANEL = R.id.qs_connection_panel;
    public static int CONNECTION_TEXT = R.id.qs_connection_text;
    public static int DEVICE_INFO = R.id.qs_device_info;
    public static int DEVICE_TEXT = R.id.qs_device_text;
    public static int FRAME_STATS_TEXT = R.id.qs_frame_stats_text;
    public static int NETWORK_TEXT = R.id.qs_network_text;
    public static int RESOLUTION_TEXT = R.id.qs_resolution_text;
    public static int STATUS_TEXT = R.id.qs_status_text;
    public static int STREAM_PANEL = R.id.qs_stream_panel;
    public static int STREAM_TEXT = R.id.qs_stream_text;
    public static int SUMMARY_TEXT = R.id.qs_summary_text;
}
