/*
 * Declares the contract for session and developer settings. Twelve of its methods are Kotlin
 * suspend functions seen from Java: each takes a trailing Continuation and returns Object, either
 * the result or the coroutine-suspended marker. Nine of those pick a backend environment from
 * Environment2, one named service each.
 */
package app.quavatix;

import android.content.Context;

import app.devmode.DeveloperModeItem;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public interface SessionRepository {

    Object enableDeveloperMode(Continuation continuation);

    Object setAsgardEnvironment(Environment2 environment, Continuation continuation);

    Object setChromecastEnvironment(Environment2 environment, Continuation continuation);

    /**
     * buildSettingsItems, isStaging and isDeveloperMode answer at once, without suspending.
     */
    List<DeveloperModeItem> buildSettingsItems(Context context);

    /**
     * Takes a revision string for Daltevel, apart from the environment chosen by
     * setDaltevelEnvironment.
     */
    Object setDaltevelRevision(String token, Continuation continuation);

    Object setDeveloperMode(boolean rememberMe, Continuation continuation);

    Object setHeimdallEnvironment(Environment2 environment, Continuation continuation);

    Object setGaiaEnvironment(Environment2 environment, Continuation continuation);

    Object setKafkaEnvironment(Environment2 environment, Continuation continuation);

    boolean isStaging();

    Object setConfServicesTvEnvironment(Environment2 environment, Continuation continuation);

    Object setDaltevelEnvironment(Environment2 environment, Continuation continuation);

    Object setSunServerEnvironment(Environment2 environment, Continuation continuation);

    Object setMaagicServerEnvironment(Environment2 environment, Continuation continuation);

    boolean isDeveloperMode();

    /**
     * Six environments a service setter can choose; $ENTRIES keeps them in declaration order, DEV
     * through PREPROD.
     */
    enum Environment2 {
        DEV,
        INT,
        FUT,
        QLF,
        PROD,
        PREPROD;

        private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    }
}
