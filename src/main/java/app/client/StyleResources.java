package app.client;

public abstract class StyleResources {

    /**
     * Public and non-final, so any caller can reassign the theme id at runtime.
     */
    public static int themeResId = 2131034114;
}
