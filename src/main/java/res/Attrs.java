/*
 * Holds the resource id of the secondary colour theme attribute as a static int.
 */
package res;

import com.welvelia.android.gen8.sfr.R;

public abstract class Attrs {

    public static int colorSecondary = R.attr.colorSecondary;
}
