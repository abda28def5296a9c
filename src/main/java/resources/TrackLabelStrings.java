/*
 * Holds the string resource ids of the player's error messages, one per failure case; the network
 * entry points at the shared network_error string, the others at player_error_ strings.
 */
package resources;

import com.welvelia.android.gen8.sfr.R;

public abstract class TrackLabelStrings {

    public static int countryError = R.string.player_error_country;
    public static int defaultError = R.string.player_error_default;
    public static int deviceNotAuthorizedError = R.string.player_error_device_not_authorized;
    public static int hdcpError = R.string.player_error_hdcp;
    public static int networkError = R.string.network_error;
    public static int vpnError = R.string.player_error_vpn;
}
