/*
 * Holds the drawable resource id of the sign-in icon as a static int.
 */
package resources;

import com.welvelia.android.gen8.sfr.R;

public abstract class AppDrawables {

    public static int signInIcon = R.drawable.sign_in_icon;
}
