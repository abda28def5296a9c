/*
 * Exposes one mutable static int, appIcon, that any caller can reassign.
 */
package app.servicescore;

public abstract class AppIconResources {
    public static int appIcon = 2131034114;
}
