package app.config4;

/**
 * Both fields are reassignable statics, and their values are not consecutive.
 */
public abstract class LayoutIds {

    public static int layoutMain = 2131428480;

    public static int layoutDetail = 2131428517;

}
