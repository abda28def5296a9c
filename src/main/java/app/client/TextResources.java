/*
 * Exposes five public, mutable static text resource ids for other code to read; the values are
 * plain literals, not references to R.
 */
package app.client;

public abstract class TextResources {

    public static int primaryTextId = 2132017376;
    public static int secondaryTextId = 2132017377;
    public static int captionTextId = 2132017378;
    public static int errorTextId = 2132017381;
    public static int hintTextId = 2132017382;
}
