/*
 * Wraps a one-argument callback that forwards a Boolean, with a captured view model, listener,
 * initial dialog data and MutableState, to PrivacyHandlerKt.onConsentChanged.
 */
package app.privacy3;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class PrivacyHandlerLambda implements Function1 {
    public final PrivacyViewModel2 viewModel;

    public final PrivacyInitialDialogData state;

    public final MutableState handled;

    private final PrivacyFlowListener listener;

    public PrivacyHandlerLambda(final PrivacyViewModel2 viewModel, final PrivacyFlowListener listener, final PrivacyInitialDialogData state, final MutableState handled) {
        this.viewModel = viewModel;
        this.state = state;
        this.handled = handled;
        this.listener = listener;
    }

    /**
     * The cast accepts null or a Boolean; any other argument throws ClassCastException.
     */
    @Override
    public final Object invoke(final Object it) {
        // The captured listener is passed on.
        return PrivacyHandlerKt.onConsentChanged(viewModel, listener, state, handled, (Boolean) it);
    }
}
