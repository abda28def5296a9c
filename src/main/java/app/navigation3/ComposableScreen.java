/*
 * Packs seventeen values into a Function2. A later call with a Composer and an Integer of change
 * flags hands all of them, in a fixed order, to ResetPasswordScreenKt.ResetPasswordScreenEntry and
 * returns whatever that call returns. Every field is public and final and is set only in the
 * constructor, so each invocation forwards the same captured values. Construction itself does no
 * work; each invoke repeats the forward from scratch.
 */
package app.navigation3;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.navigation.NavHostController;

import app.ui.AppContainer;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.functions.Function4;

/**
 * Implements Function2 so it can stand where a two-argument function is expected; both parameters
 * arrive typed as Object and are cast inside invoke.
 */
public final class ComposableScreen implements Function2 {
    public final String routeName;
    public final String titleText;
    public final AppContainer screenState;
    public final kotlin.jvm.functions.Function0 onNavigate;
    public final kotlin.jvm.functions.Function0 onBack;
    public final Function2 composableContent;
    public final kotlin.jvm.functions.Function0 onClose;
    public final Modifier modifier;
    public final Function4 layoutState;
    public final boolean isVisible;
    public final PaddingValues contentPadding;
    public final NavHostController navController;
    public final kotlin.jvm.functions.Function0 onComplete;
    public final String subtitle;
    public final int widthPx;
    public final int heightPx;
    public final int depthPx;

    /**
     * Stores each argument unchanged in the field of the same name. No null checks are made, so a
     * null passes straight through to the entry call.
     */
    public ComposableScreen(
            String routeName,
            String titleText,
            AppContainer screenState,
            kotlin.jvm.functions.Function0 onNavigate,
            kotlin.jvm.functions.Function0 onBack,
            Function2 composableContent,
            kotlin.jvm.functions.Function0 onClose,
            Modifier modifier,
            Function4 layoutState,
            boolean isVisible,
            PaddingValues contentPadding,
            NavHostController navController,
            kotlin.jvm.functions.Function0 onComplete,
            String subtitle,
            int widthPx,
            int heightPx,
            int depthPx
    ) {
        this.routeName = routeName;
        this.titleText = titleText;
        this.screenState = screenState;
        this.onNavigate = onNavigate;
        this.onBack = onBack;
        this.composableContent = composableContent;
        this.onClose = onClose;
        this.modifier = modifier;
        this.layoutState = layoutState;
        this.isVisible = isVisible;
        this.contentPadding = contentPadding;
        this.navController = navController;
        this.onComplete = onComplete;
        this.subtitle = subtitle;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
        this.depthPx = depthPx;
    }

    @Override
    public Object invoke(Object composerObj, Object changedObj) {
        // Both untyped arguments are cast. A first argument that is not a Composer, or a second
        // that is not an Integer, throws ClassCastException. A null second argument passes the
        // cast but makes the later intValue call throw NullPointerException.
        Composer composer = (Composer) composerObj;
        Integer changed = (Integer) changedObj;
        // Order is positional, and many neighbouring parameters share a type, such as kotlin.jvm.functions.Function0 and
        // String. A swapped pair would compile silently. The composer and the changed flags must
        // stay last.
        return ResetPasswordScreenKt.ResetPasswordScreenEntry(
                routeName, titleText, screenState, onNavigate, onBack,
                composableContent, onClose, modifier, layoutState, isVisible,
                contentPadding, navController, onComplete, subtitle, widthPx,
                heightPx, depthPx, composer, changed.intValue()
        );
    }
}
