package app.theme3;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.ui.unit.Dp;

public abstract class DimensionsKt {
    /**
     * Large doubles the first, third and fourth values of Default, keeps the second and raises the
     * fifth from 0 to 16.
     */
    private static final Gen8Dimensions DefaultDimens = new Gen8Dimensions(Dp.constructor_impl(16), Dp.constructor_impl(16), Dp.constructor_impl(8), Dp.constructor_impl(16), Dp.constructor_impl(0), null);
    private static final Gen8Dimensions LargeDimens = new Gen8Dimensions(Dp.constructor_impl(32), Dp.constructor_impl(16), Dp.constructor_impl(16), Dp.constructor_impl(32), Dp.constructor_impl(16), null);

    public static final Gen8Dimensions getDefaultDimens() {
        return DefaultDimens;
    }

    public static final Gen8Dimensions getLargeDimens() {
        return LargeDimens;
    }

    public static final float computeItemWidth(float screenWidth, int numberOfItems, Composer composer, int i) {
        composer.startReplaceGroup(-275866946);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-275866946, i, -1, "com.welvelia.android.gen8.theme.compose.computeItemWidth (Dimensions.kt:23)");
        }
        // i & 0x7e forwards only the change bits of the two value parameters.
        float itemWidth = computeAnimationItemWidth(screenWidth, numberOfItems, composer, i & 0x7e);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceGroup();
        return itemWidth;
    }

    // Width left for each item once side margins and inter-item spacing are removed
    public static final float computeAnimationItemWidth(float screenWidth, int numberOfItems, Composer composer, int i) {
        composer.startReplaceGroup(612712012);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(612712012, i, -1, "com.welvelia.android.gen8.theme.compose.computeAnimationItemWidth (Dimensions.kt:28)");
        }
        // Margin is removed from both sides, e.g. a 360 dp screen with 16 dp margins leaves 328.
        float withoutMargins = Dp.constructor_impl(screenWidth - Dp.constructor_impl(Gen8ThemeAccess.INSTANCE.getDimens(composer, 6).getHorizontalMargin() * 2));
        Gen8ThemeAccess gen8ThemeAccess = Gen8ThemeAccess.INSTANCE;
        // n items have n − 1 gaps; with 8 dp spacing and 3 items, 328 − 16 = 312.
        float withoutSpacing = Dp.constructor_impl(withoutMargins - Dp.constructor_impl(gen8ThemeAccess.getDimens(composer, 6).getItemSpacing() * (numberOfItems - 1)));
        // 312 / 3 = 104 dp each. A count of 0 gives float infinity rather than an exception, and
        // large counts can give negative widths.
        float itemWidth = Dp.constructor_impl(withoutSpacing / numberOfItems);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceGroup();
        return itemWidth;
    }
}
