/*
 * Picks the TimeWindows implementation by Android API level, using ModernTimeWindows from level 34
 * up and BaseSelector's choice otherwise. The level is read once by reflection, so this class
 * still loads where android.os.Build is absent.
 */
package platform;

import modern.ModernTimeWindows;
import selector.BaseSelector;
import timing.TimeWindows;

public class ApiLevelGate extends BaseSelector {
    private final boolean supportsApi(int apiLevel) {
        Integer sdkInt = SdkIntHolder.SDK_INT;
        // An unknown level (null) passes every check, while SDK_INT 33 checked against 34 fails.
        return sdkInt == null || sdkInt.intValue() >= apiLevel;
    }

    @Override // selector.BaseSelector
    public TimeWindows selectImplementation() {
        return supportsApi(34) ? new ModernTimeWindows() : super.selectImplementation();
    }

    private static final class SdkIntHolder {
        public static final SdkIntHolder INSTANCE = new SdkIntHolder();
        public static final Integer SDK_INT;

        static {
            Integer sdkInt = null;
            try {
                Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
                Integer parsed = value instanceof Integer ? (Integer) value : null;
                sdkInt = parsed;
            } catch (Throwable ignored) {
            }
            // A failed lookup or a non-positive value leaves the level unknown.
            SDK_INT = (sdkInt != null && sdkInt.intValue() > 0) ? sdkInt : null;
        }
    }
}
