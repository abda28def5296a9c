/*
 * Exposes a theme resource id as a literal and a boolean resource id taken from the generated R
 * class; both fields are public and mutable.
 */
package app.client;

import com.welvelia.android.gen8.sfr.R;

public abstract class StyleResources {

    public static int themeResId = 2131034114;

    public static int useDeviceSerial = R.bool.use_device_serial;
}
