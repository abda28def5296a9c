/*
 * Holds three literal ints as public static fields that any code may reassign.
 */
package app.base;

public abstract class ResourceIdsGroupZ {
    
    public static int a = 2131755008;
    public static int b = 2131755009;
    public static int c = 2131755011;

}
