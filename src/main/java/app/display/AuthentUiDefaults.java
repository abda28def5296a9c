/*
 * Exposes the DotStepperView styleable array from the app's R class as a static field, along with
 * the indices of its attributes within that array.
 */
package app.display;

import com.welvelia.android.gen8.sfr.R;

public abstract class AuthentUiDefaults {

    public static int[] dotStepperView = R.styleable.DotStepperView;
    public static int dotStepperViewIncludePrevious = R.styleable.DotStepperView_includePrevious;
    public static int dotStepperViewMarkerColor = R.styleable.DotStepperView_markerColor;
    public static int dotStepperViewMarkerDrawable = R.styleable.DotStepperView_markerDrawable;
}
