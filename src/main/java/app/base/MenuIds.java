/*
 * Holds a menu resource id in a static field.
 */
package app.base;

public abstract class MenuIds {
    public static int expandedControls = R.menu.expanded_controls;

}
