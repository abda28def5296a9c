package app.privacy3;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.dalrera.android.services.privacy.model.PrivacySession;

import kotlin.jvm.functions.Function2;

/**
 * Re-runs restartContent with the captured arguments each time it is invoked with a composer and
 * an Integer.
 */
public final class PrivacyContentLambda implements Function2 {
    public final Modifier modifier;

    public final PrivacyFlowListener listener;

    public final ConsentConfig config;

    public final PrivacySession session;

    public final String title;

    public final Integer code;

    public final int flags;

    public final int version;

    /**
     * The listener argument is stored and passed on at each restart.
     */
    public PrivacyContentLambda(final Modifier modifier, final PrivacyFlowListener listener, final ConsentConfig config, final PrivacySession session, final String title, final Integer code, final int flags, final int version) {
        this.modifier = modifier;
        this.listener = listener;
        this.config = config;
        this.session = session;
        this.title = title;
        this.code = code;
        this.flags = flags;
        this.version = version;
    }

    @Override
    public final Object invoke(final Object composer, final Object it) {
        // The captured listener goes in the listener slot. The second argument must be an Integer
        // or the cast throws.
        return PrivacyHandlerKt.restartContent(modifier, listener, config, session, title, code, flags, version, (Composer) composer, (Integer) it);
    }
}
