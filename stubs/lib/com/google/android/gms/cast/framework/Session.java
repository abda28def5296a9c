// Stand-in for com.google.android.gms.cast.framework.Session (play-services-cast-framework, not
// served by Maven Central): a session of one category, with its connection state.
package com.google.android.gms.cast.framework;

import android.content.Context;

/**
 * The state is a plain field that SessionManager sets, and the library's abstract start, resume
 * and end methods are absent.
 */
public abstract class Session {
    static final int CONNECTING = 1, CONNECTED = 2, ENDING = 3, ENDED = 4;

    private final Context context;
    private final String category;
    private final String sessionId;
    int state = CONNECTING;

    protected Session(Context context, String category, String sessionId) {
        this.context = context;
        this.category = category;
        this.sessionId = sessionId;
    }

    public final String getCategory() { return category; }

    public final String getSessionId() { return sessionId; }

    protected final Context getContext() { return context; }

    public boolean isConnecting() { return state == CONNECTING; }

    public boolean isConnected() { return state == CONNECTED; }

    public boolean isDisconnecting() { return state == ENDING; }

    public boolean isDisconnected() { return state == ENDED; }
}
