/*
 * Exposes a single public, mutable static layout resource id for other code to read or replace.
 */
package app.client;

public abstract class LayoutResources {

    public static int layoutResId = 2131427704;
}
