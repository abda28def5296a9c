/*
 * Captures fourteen values in a Function1. When that function is handed a NavGraphBuilder, it
 * calls ResetPasswordScreenKt.addResetPasswordGraph with all fourteen values followed by the
 * builder, and returns that call's result. Fields are public, final and assigned only by the
 * constructor, so repeated invocations pass identical values. Nothing happens at construction; the
 * work is deferred until invoke receives a builder.
 */
package app.navigation3;

import android.content.Context;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.navigation.NavGraphBuilder;
import androidx.navigation.NavHostController;

import app.ui.AppContainer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.functions.Function4;

/**
 * Implements Function1, so its single parameter arrives as Object and is cast to NavGraphBuilder
 * before use.
 */
public final class NavGraphBuilderAction implements Function1 {
    public final AppContainer screenState;
    public final NavHostController navController;
    public final kotlin.jvm.functions.Function0 onNavigate;
    public final PaddingValues contentPadding;
    public final String routeName;
    public final Context context;
    public final String title;
    public final String subtitle;
    public final OfferListener actionsState;
    public final Function4 layoutDirection;
    public final kotlin.jvm.functions.Function0 onBack;
    public final kotlin.jvm.functions.Function0 onClose;
    public final Function2 composableContent;
    public final kotlin.jvm.functions.Function0 onComplete;

    /**
     * Each argument is copied unchanged into the field with the same name. There is no validation,
     * so nulls reach addResetPasswordGraph as given.
     */
    public NavGraphBuilderAction(
            AppContainer screenState,
            NavHostController navController,
            kotlin.jvm.functions.Function0 onNavigate,
            PaddingValues contentPadding,
            String routeName,
            Context context,
            String title,
            String subtitle,
            OfferListener actionsState,
            Function4 layoutDirection,
            kotlin.jvm.functions.Function0 onBack,
            kotlin.jvm.functions.Function0 onClose,
            Function2 composableContent,
            kotlin.jvm.functions.Function0 onComplete
    ) {
        this.screenState = screenState;
        this.navController = navController;
        this.onNavigate = onNavigate;
        this.contentPadding = contentPadding;
        this.routeName = routeName;
        this.context = context;
        this.title = title;
        this.subtitle = subtitle;
        this.actionsState = actionsState;
        this.layoutDirection = layoutDirection;
        this.onBack = onBack;
        this.onClose = onClose;
        this.composableContent = composableContent;
        this.onComplete = onComplete;
    }

    @Override
    public Object invoke(Object builderObj) {
        // An argument that is not a NavGraphBuilder throws ClassCastException here. A null passes
        // the cast and reaches addResetPasswordGraph as the final argument.
        NavGraphBuilder builder = (NavGraphBuilder) builderObj;
        // Arguments are passed positionally. Their order must match the parameters of
        // addResetPasswordGraph exactly, with the builder last, because several neighbours share
        // the type kotlin.jvm.functions.Function0 and a swap would still compile.
        return ResetPasswordScreenKt.addResetPasswordGraph(
                screenState, navController, onNavigate, contentPadding, routeName,
                context, title, subtitle, actionsState, layoutDirection,
                onBack, onClose, composableContent, onComplete, builder
        );
    }
}
