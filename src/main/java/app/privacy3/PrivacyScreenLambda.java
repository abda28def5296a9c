/*
 * Packages the arguments of one PrivacyDialogKt.restartPrivacyContent call so Compose can invoke
 * it later with a Composer and an Integer. The constructor copies twelve values into final fields
 * and invoke passes them back in the same order with the two call arguments appended, so the
 * object can be called any number of times with identical captured values.
 */
package app.privacy3;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;

import com.dalrera.android.services.privacy.model.PrivacyDataResponse;
import com.dalrera.android.services.privacy.model.PrivacySession;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class PrivacyScreenLambda implements Function2 {
    public final Modifier modifier;

    public final PrivacySession session;

    public final PrivacyDataResponse firstResponse;

    public final PrivacyDataResponse secondResponse;

    public final String title;

    public final Integer code;

    /**
     * Stored and forwarded unchanged; this class never calls onAccept or onDecline itself.
     */
    public final Function1 onAccept;

    public final Function2 onDecline;

    public final ConsentConfig config;

    public final PrivacyFlowListener listener;

    /**
     * flags and version are passed as the last captured arguments, just before the Composer.
     */
    public final int flags;

    public final int version;

    /**
     * Every argument, including the listener, is stored in a field.
     */
    public PrivacyScreenLambda(final Modifier modifier, final PrivacySession session, final PrivacyDataResponse firstResponse, final PrivacyDataResponse secondResponse, final String title, final Integer code, final Function1 onAccept, final Function2 onDecline, final ConsentConfig config, final PrivacyFlowListener listener, final int flags, final int version) {
        this.modifier = modifier;
        this.session = session;
        this.firstResponse = firstResponse;
        this.secondResponse = secondResponse;
        this.title = title;
        this.code = code;
        this.onAccept = onAccept;
        this.onDecline = onDecline;
        this.config = config;
        this.listener = listener;
        this.flags = flags;
        this.version = version;
    }

    @Override
    public final Object invoke(final Object composer, final Object it) {
        // The stored listener is passed in the listener slot. The first argument must be a
        // Composer and the second an Integer, or a cast throws ClassCastException.
        return PrivacyDialogKt.restartPrivacyContent(modifier, session, firstResponse, secondResponse, title, code, onAccept, onDecline, config, listener, flags, version, (Composer) composer, (Integer) it);
    }
}
