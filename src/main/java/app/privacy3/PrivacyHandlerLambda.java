package app.privacy3;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

/**
 * Forwards the consent value to onConsentChanged along with the captured view model, dialog data
 * and handled state.
 */
public final class PrivacyHandlerLambda implements Function1 {
    public final PrivacyViewModel2 viewModel;

    public final PrivacyInitialDialogData state;

    public final MutableState handled;

    public PrivacyHandlerLambda(final PrivacyViewModel2 viewModel, final PrivacyFlowListener listener, final PrivacyInitialDialogData state, final MutableState handled) {
        this.viewModel = viewModel;
        this.state = state;
        this.handled = handled;
    }

    @Override
    public final Object invoke(final Object it) {
        // The listener is not kept; null is passed on in its place.
        return PrivacyHandlerKt.onConsentChanged(viewModel, null, state, handled, (Boolean) it);
    }
}
