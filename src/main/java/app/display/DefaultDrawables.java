/*
 * Exposes the app's dot_marker drawable resource id as a static field.
 */
package app.display;

import com.welvelia.android.gen8.sfr.R;

public abstract class DefaultDrawables {

    public static int dotMarker = R.drawable.dot_marker;
}
