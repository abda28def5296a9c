/*
 * Holds one hand-written int value in a public, non-final static field.
 */
package app.config4;

public abstract class MenuIds {

    public static int menuMain = 2131624247;

}
