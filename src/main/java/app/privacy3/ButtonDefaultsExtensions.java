package app.privacy3;

import androidx.compose.material3.ButtonDefaults;
import androidx.compose.material3.ButtonElevation;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

public abstract class ButtonDefaultsExtensions {
    /**
     * Gives all five button states the same elevation. The mask copies the argument's 3-bit flags
     * (i & 14) into each of the five parameter slots, 3 bits apart. For example, (i << 3) & 112
     * fills the second slot.
     */
    public static final ButtonElevation buttonAllElevation(float elevation, Composer composer, int i) {
        composer.startReplaceGroup(-473403557);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-473403557, i, -1, "com.dalrera.android.services.privacy.ui.buttonAllElevation (ButtonDefaultsExtensions.kt:7)");
        }
        ButtonDefaults buttonDefaults = ButtonDefaults.INSTANCE;
        // The same elevation is used for every button state.
        ButtonElevation buttonElevation = buttonDefaults.buttonElevation_R_JCAzs(elevation, elevation, elevation, elevation, elevation, composer, (i & 14) | ((i << 3) & 112) | ((i << 6) & 896) | ((i << 9) & 7168) | ((i << 12) & 57344) | (buttonDefaults.$stable << 15), 0);
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }
        composer.endReplaceGroup();
        return buttonElevation;
    }
}
