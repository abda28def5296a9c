package app.base;

public abstract class LayoutIds {
    public static int storeLogoItem = R.layout.store_logo_item;

}
