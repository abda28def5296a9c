/*
 * Exposes the dimension resource id of a fallback text size.
 */
package app.res;

import com.welvelia.android.gen8.sfr.R;

public abstract class AppDimens {

    public static int fallbackSize = R.dimen.legal_fallback_text_size;
}
