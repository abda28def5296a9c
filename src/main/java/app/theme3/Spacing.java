package app.theme3;

import androidx.compose.ui.unit.Dp;

public final class Spacing {
    public static final Spacing INSTANCE = new Spacing();
    /**
     * TinySpacing (10) is larger than SmallSpacing (8), so the names do not follow size order.
     */
    private static final float TinySpacing = Dp.constructor_impl(10);
    private static final float ExtraSmallSpacing = Dp.constructor_impl(15);
    private static final float SmallSpacing = Dp.constructor_impl(8);
    private static final float MediumSpacing = Dp.constructor_impl(16);
    /**
     * Gaps and SmallPadding repeat the spacing values 8 and 16 but are separate constants, so each
     * can change alone.
     */
    private static final float SmallGap = Dp.constructor_impl(8);
    private static final float MediumGap = Dp.constructor_impl(16);
    private static final float LargeSpacing = Dp.constructor_impl(32);
    private static final float XLargeSpacing = Dp.constructor_impl(48);
    private static final float SmallPadding = Dp.constructor_impl(8);
    /**
     * Widths rather than spacings, in dp like the rest: 600 and 840.
     */
    private static final float TabletMinWidth = Dp.constructor_impl(600);
    private static final float TabletWidth = Dp.constructor_impl(840);

    private Spacing() {
    }

    public final float getTinySpacing() {
        return TinySpacing;
    }

    public final float getMediumSpacing() {
        return MediumSpacing;
    }

    public final float getXLargeSpacing() {
        return XLargeSpacing;
    }

    public final float getMediumGap() {
        return MediumGap;
    }

    public final float getSmallGap() {
        return SmallGap;
    }

    public final float getLargeSpacing() {
        return LargeSpacing;
    }

    public final float getSmallPadding() {
        return SmallPadding;
    }

    public final float getTabletMinWidth() {
        return TabletMinWidth;
    }

    public final float getTabletWidth() {
        return TabletWidth;
    }
}
