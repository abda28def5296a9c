/*
 * Holds the nps_text_medium dimension id as a static field.
 */
package app.nps;

import com.welvelia.android.gen8.sfr.R;

public abstract class NpsDimens {

    public static int medium = R.dimen.nps_text_medium;
}
