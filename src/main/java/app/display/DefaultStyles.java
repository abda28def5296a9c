/*
 * Exposes the dotStepperStyle theme attribute id as a static field.
 */
package app.display;

import com.welvelia.android.gen8.sfr.R;

public abstract class DefaultStyles {

    public static int dotStepperStyle = R.attr.dotStepperStyle;
}
