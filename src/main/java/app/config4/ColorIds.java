/*
 * Holds three hand-written int values in public, non-final static fields.
 */
package app.config4;

public abstract class ColorIds {

    public static int colorPrimary = 2131100645;

    public static int colorSecondary = 2131100646;

    public static int colorAccent = 2131100647;

}
