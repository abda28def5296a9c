package app.theme2;

/**
 * These are mutable statics. styleDialog and styleToolbar sit in a separate numeric block from the
 * others.
 */
public abstract class StyleIds {

    public static int styleTitle = 2132018477;

    public static int styleSubtitle = 2132018478;

    public static int styleBody = 2132018479;

    public static int styleCaption = 2132018480;

    public static int styleButton = 2132018481;

    public static int styleLabel = 2132018482;

    public static int styleDialog = 2132019248;

    public static int styleToolbar = 2132019249;

}
