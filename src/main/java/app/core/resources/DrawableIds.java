/*
 * Holds one drawable resource id from the generated R class in a static field.
 */
package app.core.resources;

public abstract class DrawableIds {
    public static int RECORD_ICON = R.drawable.ic_enregistre;
}
