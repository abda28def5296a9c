/*
 * Holds one hand-written int value in a public, non-final static field.
 */
package app.theme2;

public abstract class ThemeIds {

    public static int themeDefault = 2130903050;

}
