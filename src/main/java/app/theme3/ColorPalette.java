package app.theme3;

import androidx.compose.ui.graphics.ColorKt;

public abstract class ColorPalette {
    /**
     * Always null; exposed as a nullable Integer placeholder.
     */
    private static final Integer NoValue = null;
    private static final long ColorPrimary = ColorKt.Color(4292414757L);
    private static final long ColorSecondary = ColorKt.Color(4293153637L);
    /**
     * Tertiary and surface share the same color value.
     */
    private static final long ColorTertiary = ColorKt.Color(4278247572L);
    private static final long ColorSurface = ColorKt.Color(4278247572L);
    /**
     * Disabled and highlight both take the neutral surface from Gen8Palette, read once when this
     * class initializes.
     */
    private static final long ColorDisabled = Gen8Palette.getNeutralSurface();
    private static final long ColorHighlight = Gen8Palette.getNeutralSurface();

    public static final long getSurface() {
        return ColorSurface;
    }

    public static final long getSecondary() {
        return ColorSecondary;
    }

    public static final long getTertiary() {
        return ColorTertiary;
    }

    public static final long getPrimary() {
        return ColorPrimary;
    }

    public static final long getHighlight() {
        return ColorHighlight;
    }

    public static final Integer getNoValue() {
        return NoValue;
    }

    public static final long getDisabled() {
        return ColorDisabled;
    }
}
