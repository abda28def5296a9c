/*
 * Maps each of the two states to a tint color and an icon value read from AppTheme through the
 * given Composer. getTint and getIcon share one flow: begin a trace event when tracing is active,
 * open a replace group for the matched branch, read the theme value, close that group, end the
 * trace event, and return. The Composer passed in must be the active one, since each branch starts
 * and ends a group on it.
 */
package app.password.view;

import androidx.compose.material3.MaterialTheme;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;

import kotlin.NoWhenBranchMatchedException;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import app.auth.theme.AppTheme;

public enum RuleState {
    Validated,
    Unvalidated;

    /**
     * Entry list built once from values(), in declaration order.
     */
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public final long getTint(Composer $composer, int $changed) {
        long tint;
        // The end call below sits under the same check, so start and end stay paired.
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1961849666, $changed, -1, "com.dalrera.android.services.authent.ui.password.view.RuleState.getTint (PasswordRuleView.kt:67)");
        }

        switch (this) {
            case Validated:
                // Each branch closes its own group before leaving, keeping the Composer's group
                // nesting balanced.
                $composer.startReplaceGroup(-1675658652);
                tint = AppTheme.INSTANCE.getTintColors($composer, 6).getValidColor();
                $composer.endReplaceGroup();
                break;
            case Unvalidated:
                $composer.startReplaceGroup(-1675656082);
                tint = AppTheme.INSTANCE.getTintColors($composer, 6).getOnSurfaceColor();
                $composer.endReplaceGroup();
                break;
            // Unreachable for the two declared constants; it still closes its group before
            // throwing NoWhenBranchMatchedException.
            default:
                $composer.startReplaceGroup(-1675660354);
                $composer.endReplaceGroup();
                throw new NoWhenBranchMatchedException();
        }

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return tint;
    }

    /**
     * Same flow as getTint, but returns the int icon from getIconColors instead of a long color.
     */
    public final int getIcon(Composer $composer, int $changed) {
        int icon;
        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventStart(-1520945652, $changed, -1, "com.dalrera.android.services.authent.ui.password.view.RuleState.getIcon (PasswordRuleView.kt:74)");
        }

        switch (this) {
            case Validated:
                $composer.startReplaceGroup(-1996089518);
                icon = AppTheme.INSTANCE.getIconColors($composer, 6).getValidIcon();
                $composer.endReplaceGroup();
                break;
            case Unvalidated:
                $composer.startReplaceGroup(-1996087532);
                icon = AppTheme.INSTANCE.getIconColors($composer, 6).getInvalidIcon();
                $composer.endReplaceGroup();
                break;
            default:
                $composer.startReplaceGroup(-1996091246);
                $composer.endReplaceGroup();
                throw new NoWhenBranchMatchedException();
        }

        if (ComposerKt.isTraceInProgress()) {
            ComposerKt.traceEventEnd();
        }

        return icon;
    }
}
