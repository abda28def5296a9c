/*
 * Holds style resource ids in static fields for callers to read.
 */
package app.base;

import com.welvelia.android.gen8.sfr.R;

public abstract class AppStyles {

    public static int castButtonTheme = R.style.CastButtonTheme;
    public static int chooserDialogTheme = R.style.ChooserDialogTheme;
    /**
     * DIALOG and dialogTheme hold the same id.
     */
    public static int DIALOG = R.style.DialogTheme;
    public static int dialogTheme = R.style.DialogTheme;
    public static int margin_picker_dialog = R.style.MarginPickerDialog;
}
