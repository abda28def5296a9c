// Stand-in for com.google.android.gms.cast.framework.IntroductoryOverlay (play-services-cast-framework,
// not served by Maven Central): the one-time hint over the Cast button. It shows the title as a toast
// beside the button; with setSingleTime it is shown once per install (kept in the app's preferences).
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

public class IntroductoryOverlay {
    private static final String PREFS = "cast_introductory_overlay";

    private final Activity activity;
    private final View view;
    private final String title;
    private final boolean singleTime;

    private IntroductoryOverlay(Builder b) {
        activity = b.activity;
        view = b.view;
        title = b.title;
        singleTime = b.singleTime;
    }

    public void show() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, 0);
        if (singleTime && prefs.getBoolean("shown", false)) return;
        if (view.getVisibility() != View.VISIBLE || activity.isFinishing()) return;
        Toast.makeText(activity, title, Toast.LENGTH_LONG).show();
        prefs.edit().putBoolean("shown", true).apply();
    }

    public void remove() {}

    public static class Builder {
        private final Activity activity;
        private final View view;
        private String title = "";
        private boolean singleTime;

        public Builder(Activity activity, View view) {
            this.activity = activity;
            this.view = view;
        }

        public Builder setOverlayColor(int color) { return this; }

        public Builder setTitleText(String title) { this.title = title; return this; }

        public Builder setSingleTime() { singleTime = true; return this; }

        public IntroductoryOverlay build() { return new IntroductoryOverlay(this); }
    }
}
