/*
 * Holds the layout resource id of the QoS overlay view.
 */
package app.playback.qos;

import com.welvelia.android.gen8.sfr.R;

public abstract class QsLayouts {

    public static int QS_VIEW = R.layout.qs_view;
}
