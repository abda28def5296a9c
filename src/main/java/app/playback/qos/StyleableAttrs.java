/*
 * Exposes the Histogram styleable: the int array passed to obtainStyledAttributes, and the indexes
 * of its color and width attributes in the returned TypedArray.
 */
package app.playback.qos;

import com.welvelia.android.gen8.sfr.R;

public abstract class StyleableAttrs {

    public static int[] histogram = R.styleable.Histogram;
    public static int histogramBottomColor = R.styleable.Histogram_histogramBottomColor;
    public static int histogramStrokeColor = R.styleable.Histogram_histogramStrokeColor;
    public static int histogramStrokeWidth = R.styleable.Histogram_histogramStrokeWidth;
    public static int histogramTopColor = R.styleable.Histogram_histogramTopColor;
}
