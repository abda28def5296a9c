/*
 * Exposes three view ids from the generated R class as static fields.
 */
package app.core.resources;

public abstract class IdRes {
    public static int FIRST_ID = R.id.first_id;
    public static int SECOND_ID = R.id.second_id;
    public static int THIRD_ID = R.id.third_id;
}
