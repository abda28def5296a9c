// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served by Maven Central):
// the SDK's factory, here of friendly obstructions only.
package com.google.ads.interactivemedia.v3.api;

import android.view.View;

public final class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public FriendlyObstruction createFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        return new FriendlyObstruction() {
            @Override public View getView() { return view; }
            @Override public FriendlyObstructionPurpose getPurpose() { return purpose; }
            @Override public String getDetailedReason() { return detailedReason; }
        };
    }
}
