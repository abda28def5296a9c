/*
 * Exposes one mutable static int, themeStyle, that any caller can reassign.
 */
package app.playback2;

public abstract class ThemeResources {
    public static int themeStyle = 2132019320;
}
