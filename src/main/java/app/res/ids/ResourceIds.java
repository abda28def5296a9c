/*
 * Holds three static integer resource identifiers, all assigned once by a static initializer when
 * the class loads.
 */
package app.res.ids;

public abstract class ResourceIds {
    public static int resIdOne;
    public static int resIdTwo;
    public static int resIdThree;

    static {
        resIdOne = 2131427951;
        resIdTwo = 2131427952;
        resIdThree = 2131427956;
    }

}
