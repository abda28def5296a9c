/*
 * Static helpers that turn build data, display metrics, network interfaces, connectivity state and
 * track names into the short strings shown by the QoS overlay and written into OverlayManager's
 * report. Each call reads the current system state and stores nothing.
 */
package app.playback.qos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import app.track.language.MultiLingualTrack;

/**
 * Builds the device, network and track lines of the QoS overlay.
 */
public final class QsTextFormatter {

    private QsTextFormatter() {
    }

    public static String getDeviceInfo() {
        // Reads as maker and model, then the Android release and API level.
        return Build.MANUFACTURER + " " + Build.MODEL + " / Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + ")";
    }

    public static String getDeviceText(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Gives the display's pixel size and density, for example 1920x1080 @ 320 dpi.
        return metrics.widthPixels + "x" + metrics.heightPixels + " @ " + metrics.densityDpi + " dpi";
    }

    /** The first non-loopback IPv4 address of this device, or "-" when there is none. */
    public static String getLocalIp() {
        try {
            // Interfaces and their addresses are tried in the order the system lists them. Any
            // exception, including a null interface enumeration handed to Collections.list, ends
            // the search with "-".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interface list: reported as unknown
        }
        return "-";
    }

    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives "offline" when there is no connectivity service, no active network, or an active
        // network that is not connected; otherwise it gives the network's type name.
        if (info == null || !info.isConnected()) {
            return "offline";
        }
        return info.getTypeName();
    }

    public static String getStreamLabel(Context context, MultiLingualTrack audio, MultiLingualTrack subtitle, String streamName) {
        StringBuilder sb = new StringBuilder();
        if (streamName != null) {
            sb.append(streamName).append(" / ");
        }
        sb.append("audio: ").append(audio == null ? "-" : audio.getReadableName());
        sb.append(" / subtitles: ").append(subtitle == null ? "-" : subtitle.getReadableName());
        return sb.toString();
    }
}
