/*
 * Holds four hand-written int values in public, non-final static fields.
 */
package app.config4;

public abstract class DimenIds {

    public static int dimenSmall = 2131231632;

    public static int dimenMedium = 2131231633;

    public static int dimenLarge = 2131231634;

    public static int dimenXLarge = 2131231635;

}
