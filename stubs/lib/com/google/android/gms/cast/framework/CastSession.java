// Stand-in for com.google.android.gms.cast.framework.CastSession (play-services-cast-framework, not
// served by Maven Central): the session with one Cast device and the media client of its receiver.
package com.google.android.gms.cast.framework;

import android.content.Context;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient;

    CastSession(Context context, String category, String sessionId, CastDevice castDevice, RemoteMediaClient client) {
        super(context, category, sessionId);
        this.castDevice = castDevice;
        this.remoteMediaClient = client;
    }

    public CastDevice getCastDevice() { return castDevice; }

    /** The media client, while the session is connected (null otherwise, as in the framework). */
    public RemoteMediaClient getRemoteMediaClient() { return isConnected() ? remoteMediaClient : null; }
}
