/*
 * Inflates a playback statistics panel, sets up three histograms with coloured value bands, and
 * refreshes its text views and histograms from an OverlayManager once per second. The constructor
 * binds every child view and starts the refresh loop, a self-reposting Runnable that reads from
 * the source only once setExoPlayerQS has supplied it. The running flag decides whether a tick
 * updates the data fields or only the status line; start, resume and play raise it, while pause,
 * onStop and showError lower it. release lowers it and cancels the pending tick, which ends the
 * loop.
 */
package player.qs.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dalrera.android.tv.v2.exoplayer.qs.Histogram;

import app.playback.qos.OverlayManager;
import app.playback.qos.QsIds;
import app.playback.qos.QsLayouts;
import app.playback.qos.QsStrings;
import app.playback.qos.QsTextFormatter;
import app.playback.qos.ValueThreshold;
import app.track.language.MultiLingualTrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Use this view to inflate a stats panel showing playback statistics.
 **/
public class QsView extends LinearLayout {
    private static final Logger LOG = LoggerFactory.getLogger(QsView.class);
    private final TextView resolutionText;
    /**
     * Holds video heights, not bandwidth: setupResolutionHistogram configures it and each tick
     * adds getVideoHeight to it.
     */
    private final Histogram bandwidthHistogram;

    private final TextView bandwidthText;
    /**
     * Holds bandwidth samples in bps; setupBandwidthHistogram configures it and updateBandwidth
     * feeds it once per tick.
     */
    private final Histogram bandwidthHistogram2;

    private final LinearLayout bandwidthPanel;
    private final Histogram bufferHealthHistogram;
    private final TextView bufferHealthText;
    private final TextView frameStatsText;
    private final TextView codecText;
    private final TextView deviceInfoText;
    private final TextView statusText;
    private final TextView summaryText;
    private final TextView deviceText;

    private final TextView networkText;

    private final LinearLayout streamPanel;
    private final TextView streamText;
    /**
     * Written only by updateStreamInfo and overwritten on every running tick.
     */
    private String remoteHost;
    private String remoteIp;

    private final LinearLayout connectionPanel;
    private final TextView connectionText;

    private final TextView bottomLabel;

    /**
     * Gates the data part of each tick; while false, a tick still refreshes the status text.
     */
    private boolean running = false;

    /**
     * Null until setExoPlayerQS is called; ticks skip all work while it is null, but start,
     * showError and release use it without checking.
     */
    OverlayManager statsSource;

    private Context context;

    /**
     * Both shorter constructors delegate to the three-argument one, which does all inflation and
     * binding.
     */
    public QsView(Context context) {
        this(context, null);
        this.context = context;
    }

    public QsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    public QsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below find them.
        inflater.inflate(QsLayouts.QS_VIEW, this);


        deviceInfoText = findViewById(QsIds.DEVICE_INFO);
        bandwidthHistogram = findViewById(QsIds.BANDWIDTH_HISTOGRAM);
        resolutionText = findViewById(QsIds.RESOLUTION_TEXT);
        // Each setup call must come after the lookup of the histogram it configures, because it
        // calls reset on that field.
        setupResolutionHistogram();

        bandwidthHistogram2 = findViewById(QsIds.BANDWIDTH_HISTOGRAM_2);
        bandwidthText = findViewById(QsIds.BANDWIDTH_TEXT);
        setupBandwidthHistogram();

        bandwidthPanel = findViewById(QsIds.BANDWIDTH_PANEL);

        bufferHealthHistogram = findViewById(QsIds.BUFFER_HEALTH_HISTOGRAM);
        bufferHealthText = findViewById(QsIds.BUFFER_HEALTH_TEXT);
        setupBufferHealthHistogram();

        frameStatsText = findViewById(QsIds.FRAME_STATS_TEXT);
        frameStatsText.setText("0");

        codecText = findViewById(QsIds.CODEC_TEXT);
        deviceText = findViewById(QsIds.DEVICE_TEXT);

        networkText = findViewById(QsIds.NETWORK_TEXT);

        streamText = findViewById(QsIds.STREAM_TEXT);
        streamPanel = findViewById(QsIds.STREAM_PANEL);
        // Both optional panels start hidden; updateStreamInfo and updateConnection show them once
        // a tick finds data.
        streamPanel.setVisibility(View.GONE);


        connectionText = findViewById(QsIds.CONNECTION_TEXT);
        connectionPanel = findViewById(QsIds.CONNECTION_PANEL);
        connectionPanel.setVisibility(View.GONE);

        summaryText = findViewById(QsIds.SUMMARY_TEXT);

        statusText = findViewById(QsIds.STATUS_TEXT);

        bottomLabel = findViewById(QsIds.BOTTOM_LABEL);

        // The text is posted, so it appears after the constructor returns, on the view's message
        // queue.
        setDeviceInformation(QsTextFormatter.getDeviceInfo());

        // The loop starts before any OverlayManager exists; those early ticks do nothing but
        // repost themselves.
        startUpdates();

    }

    /**
     * Buffer health in whole seconds from 0 to 60 over 60 columns. Below 1 s draws black; bands
     * then run 1–5, 5–10, 10–15, 15–30 and 30–60 s. Each band's bottom colour equals the previous
     * band's top colour, so the bars shade as one continuous gradient.
     */
    private void setupBufferHealthHistogram() {
        bufferHealthHistogram.reset();
        bufferHealthHistogram.setRange(0, 60);
        bufferHealthHistogram.setMaxNumColumns(60);

        List<ValueThreshold> thresholds = new ArrayList<ValueThreshold>();
        ValueThreshold t0 = new ValueThreshold();
        ValueThreshold t1 = new ValueThreshold();
        ValueThreshold t2 = new ValueThreshold();
        ValueThreshold t3 = new ValueThreshold();
        ValueThreshold t4 = new ValueThreshold();
        ValueThreshold t5 = new ValueThreshold();

        t0.rangeMin = 0;
        t0.rangeMax = 1;
        t0.topColor = Color.rgb(0,0,0);
        t0.bottomColor = Color.rgb(0,0,0);
        thresholds.add(t0);

        t1.rangeMin = 1;
        t1.rangeMax = 5;
        t1.topColor = Color.rgb(240, 127, 48);// orange
        t1.bottomColor = Color.rgb(204, 77, 50);// red
        thresholds.add(t1);

        t2.rangeMin = 5;
        t2.rangeMax = 10;
        t2.topColor = Color.rgb(254, 205, 81);// yellow
        t2.bottomColor = Color.rgb(240, 127, 48);// orange
        thresholds.add(t2);

        t3.rangeMin = 10;
        t3.rangeMax = 15;
        t3.topColor = Color.rgb(160, 204, 98);// light green
        t3.bottomColor = Color.rgb(254, 205, 81);// yellow
        thresholds.add(t3);

        t4.rangeMin = 15;
        t4.rangeMax = 30;
        t4.topColor = Color.rgb(98, 141, 203);// blue
        t4.bottomColor = Color.rgb(160, 204, 98);// light green
        thresholds.add(t4);

        t5.rangeMin = 30;
        t5.rangeMax = 60;
        t5.topColor = Color.rgb(28, 78, 127);// dark blue
        t5.bottomColor = Color.rgb(98, 141, 203);// blue
        thresholds.add(t5);

        bufferHealthHistogram.setValueThresholds(thresholds);
    }

    /**
     * Bandwidth in bps from 0 to 16,000,000 with the same gradient scheme as the buffer histogram,
     * band edges at 1, 2.5, 5 and 10 million bps.
     */
    private void setupBandwidthHistogram() {
        bandwidthHistogram2.reset();
        bandwidthHistogram2.setRange(0, 16_000_000);
        bandwidthHistogram2.setMaxNumColumns(60);

        List<ValueThreshold> thresholds = new ArrayList<ValueThreshold>();
        ValueThreshold t0 = new ValueThreshold();
        ValueThreshold t1 = new ValueThreshold();
        ValueThreshold t2 = new ValueThreshold();
        ValueThreshold t3 = new ValueThreshold();
        ValueThreshold t4 = new ValueThreshold();
        ValueThreshold t5 = new ValueThreshold();

        t0.rangeMin = 0;
        t0.rangeMax = 1;
        t0.topColor = Color.rgb(0,0,0);
        t0.bottomColor = Color.rgb(0,0,0);
        thresholds.add(t0);

        t1.rangeMin = 1;
        t1.rangeMax = 1_000_000;
        t1.topColor = Color.rgb(240, 127, 48);// orange
        t1.bottomColor = Color.rgb(204, 77, 50);// red
        thresholds.add(t1);

        t2.rangeMin = 1_000_000;
        t2.rangeMax = 2_500_000;
        t2.topColor = Color.rgb(254, 205, 81);// yellow
        t2.bottomColor = Color.rgb(240, 127, 48);// orange
        thresholds.add(t2);

        t3.rangeMin = 2_500_000;
        t3.rangeMax = 5_000_000;
        t3.topColor = Color.rgb(160, 204, 98);// light green
        t3.bottomColor = Color.rgb(254, 205, 81);// yellow
        thresholds.add(t3);

        t4.rangeMin = 5_000_000;
        t4.rangeMax = 10_000_000;
        t4.topColor = Color.rgb(98, 141, 203);// blue
        t4.bottomColor = Color.rgb(160, 204, 98);// light green
        thresholds.add(t4);

        t5.rangeMin = 10_000_000;
        t5.rangeMax = 16_000_000;
        t5.topColor = Color.rgb(28, 78, 127);// dark blue
        t5.bottomColor = Color.rgb(98, 141, 203);// blue
        thresholds.add(t5);

        bandwidthHistogram2.setValueThresholds(thresholds);
    }

    /**
     * Video height from 0 to 2160 with two bands: height 0 draws black, and 1 to 1080 shades from
     * green at the bottom to black at the top.
     */
    private void setupResolutionHistogram() {
        bandwidthHistogram.reset();
        bandwidthHistogram.setRange(0, 2160);// 4k
        bandwidthHistogram.setMaxNumColumns(60);

        List<ValueThreshold> thresholds = new ArrayList<ValueThreshold>();
        ValueThreshold t0 = new ValueThreshold();
        ValueThreshold t1 = new ValueThreshold();

        t0.rangeMin = 0;
        t0.rangeMax = 1;
        t0.topColor = Color.rgb(0,0,0);
        t0.bottomColor = Color.rgb(0,0,0);
        thresholds.add(t0);

        t1.rangeMin = 1;
        t1.rangeMax = 1080;
        t1.topColor = Color.rgb(0,0,0);
        t1.bottomColor = Color.rgb(160, 204, 98);
        thresholds.add(t1);

        bandwidthHistogram.setValueThresholds(thresholds);
    }

    public void onAttach() {
    }

    /**
     * Resets all three histograms, dropping earlier samples, and posts a tick. If a tick is
     * already pending, the first one to run removes the other, so one loop remains.
     */
    public void start() {
        running = true;
        setupResolutionHistogram();
        setupBandwidthHistogram();
        setupBufferHealthHistogram();
        statusText.setText("init");
        statsSource.setStatus("init");

        post(updateTask);
    }

    public void onDetach() {
    }

    /**
     * Does not repost the tick; it relies on the loop still running, which only release stops.
     */
    public void resume() {
        running = true;
    }

    /**
     * Stops data refresh while the loop keeps showing this status, until the next tick overwrites
     * the status text with the source's current status.
     */
    public void showError(String errorMsg) {
        running = false;
        statusText.setText("ERROR " + errorMsg);
        statsSource.setStatus("ERROR " + errorMsg);
    }

    public void play() {
        running = true;
    }

    /**
     * Dropping the pending tick ends the loop, since only a running tick reposts it; start or
     * startUpdates can restart it.
     */
    public void release() {
        running = false;
        removeCallbacks(updateTask);

        statusText.setText("RELEASED");
        statsSource.setStatus("RELEASED");
    }

    /**
     * Unlike start, this leaves the running flag and histogram contents untouched.
     */
    public void startUpdates() {
        post(updateTask);
    }

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // Clearing pending copies first keeps a single loop even when the constructor and
            // start have both posted this task.
            removeCallbacks(updateTask);

            try {
                if (statsSource != null) {

                    // The status updates whenever a source exists, whether or not the panel is
                    // running.
                    statusText.setText(statsSource.getStatus());
                    statsSource.setStatus(statsSource.getStatus());


                    if (running) {
                        String resolution = statsSource.getVideoWidth() + "x" + statsSource.getVideoHeight();
                        resolutionText.setText(resolution);

                        // Each tick adds one height sample, so 60 columns span about the last
                        // minute.
                        bandwidthHistogram.addValue(statsSource.getVideoHeight());

                        updateBandwidth();

                        updateBufferHealth();

                        deviceText.setText(QsTextFormatter.getDeviceText(context));

                        networkText.setText(context.getString(
                                QsStrings.NETWORK_FORMAT,
                                QsTextFormatter.getLocalIp(),
                                QsTextFormatter.getNetworkType(context)));

                        String summary = statsSource.getProtocol()
                                + " / " + statsSource.getStreamType()
                                + " / " + statsSource.getConnectionType() + " / " + statsSource.getNetworkInfo().toString();
                        summaryText.setText(summary);

                        codecText.setText(statsSource.getCodec());

                        String frameStats = context.getString(
                                QsStrings.FRAME_STATS_FORMAT,
                                statsSource.getDroppedFrames(),
                                statsSource.getTotalFrames());


                        frameStatsText.setText(frameStats);

                        updateStreamInfo();

                        updateConnection();
                    }
                }

            } catch (Exception e) {
                // ignored, the next update tries again
            }
            // Reposting outside the try means a tick that throws still schedules the next one, one
            // second later.
            postDelayed(updateTask, 1000);
        }

    };

    /**
     * Milliseconds become seconds twice: integer division for the histogram and float division for
     * the label. For 12,700 ms the histogram gets 12, while "%.0f" rounds the label to "13 s".
     */
    private void updateBufferHealth() {
        long bufferValue = statsSource.getBufferHealth();// millis
        bufferHealthHistogram.addValue(bufferValue / 1000);

        bufferHealthText.setText(
                String.format(Locale.getDefault(), "%.0f", (bufferValue / 1000.0f)) + " s");
    }

    private void updateStreamInfo() {

        remoteHost = statsSource.getRemoteHost();
        remoteIp = statsSource.getRemoteIp();

        String streamInfo = context.getString(QsStrings.STREAM_FORMAT, remoteHost, remoteIp);
        streamText.setText(streamInfo);

        // The panel is hidden only when host and IP are both null; if either one is set, it shows.
        streamPanel.setVisibility(remoteHost == null && remoteIp == null ? GONE : VISIBLE);
    }

    private void updateBandwidth() {

        long value = statsSource.getBandwidth();

        bandwidthHistogram2.addValue(value);

        String label = String.valueOf(value) + " bps";

        // Thresholds are strict: 2,345,678 shows "2.35 Mbps", exactly 1,000,000 shows "1000.00
        // Kbps", and 999 shows "999 bps". The decimal separator follows the default locale.
        if (value > 1000000L) {
            label = String.format(Locale.getDefault(), "%.2f", value / 1000.0f / 1000.0f) + " Mbps";
        } else if (value > 1000L) {
            label = String.format(Locale.getDefault(), "%.2f", value / 1000.0f) + " Kbps";
        }

        bandwidthText.setText(label);
    }


    private void updateConnection() {
        MultiLingualTrack audio = statsSource.getAudioTrack();
        MultiLingualTrack subtitle = statsSource.getSubtitleTrack();
        // The stream name is passed to the label formatter in its protocol argument.
        String protocol = statsSource.getStreamName();

        String sc = QsTextFormatter.getStreamLabel(context, audio, subtitle, protocol);

        connectionText.setText(sc);
        // The panel is hidden only when neither an audio nor a subtitle track is present.
        connectionPanel.setVisibility(audio == null && subtitle == null ? GONE : VISIBLE);
    }

    /**
     * Samples in bps, as fed by updateBandwidth.
     */
    public List<Long> getBandwithValues() {
        return bandwidthHistogram2.getValues();
    }

    public List<Long> getBufferHealthValues() {
        return bufferHealthHistogram.getValues();
    }

    /**
     * Video heights from the histogram that each tick feeds with getVideoHeight.
     */
    public List<Long> getResolutionValues() {
        return bandwidthHistogram.getValues();
    }

    public void setBottomLabelVisibility(int visibility) {
        bottomLabel.setVisibility(visibility);
    }

    /**
     * Posting defers the update to the view's message queue, and any exception while setting the
     * text is swallowed.
     */
    public void setDeviceInformation(final String deviceInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    deviceInfoText.setText(deviceInfo);
                } catch (Exception e) { /* NOP */ }
            }
        });
    }

    /**
     * Must be called before start, showError or release, which use the source without a null
     * check.
     */
    public void setExoPlayerQS(OverlayManager overlayManager) {
        this.statsSource = overlayManager;
    }

    public void pause() {
        running = false;
    }

    public void onStop() {
        running = false;
    }

    public void onLayout() {
    }
}
