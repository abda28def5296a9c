// Stand-in for com.google.android.gms.cast.framework.SessionManager (play-services-cast-framework, not
// served by Maven Central). It holds the current Cast session and the receivers running on the devices
// met so far (a receiver keeps its media after a session ends unless the options say to stop it), and
// tells the listeners of each session event. Nothing goes on the network.
package com.google.android.gms.cast.framework;

import android.content.Context;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SessionManager {
    private static final class Registration {
        final SessionManagerListener<Session> listener;
        final Class<?> type;

        Registration(SessionManagerListener<Session> listener, Class<?> type) {
            this.listener = listener;
            this.type = type;
        }
    }

    private final Context context;
    private final CastOptions options;
    private final List<Registration> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, RemoteMediaClient> receivers = new HashMap<>();
    private CastSession current;
    private int sessions;

    SessionManager(Context context, CastOptions options) {
        this.context = context;
        this.options = options;
    }

    public CastSession getCurrentCastSession() { return current; }

    public Session getCurrentSession() { return current; }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        if (listener == null) throw new IllegalArgumentException("SessionManagerListener can't be null");
        listeners.add(new Registration((SessionManagerListener<Session>) listener, type));
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> type) {
        for (Registration r : listeners) {
            if (r.listener == listener && r.type == type) listeners.remove(r);
        }
    }

    /**
     * What the route chooser does in the framework when the user picks a device: ends the current
     * session, then connects to the device's receiver (started, or running since an earlier session);
     * the start fails when the options name another receiver application than the devices run.
     */
    public CastSession startSession(CastDevice device) {
        if (current != null) endCurrentSession(options.getStopReceiverApplicationWhenEndingSession());
        String category = CastContext.categoryForCast(options.getReceiverApplicationId());
        if (!CastContext.RECEIVER_APPLICATION_ID.equals(options.getReceiverApplicationId())) {
            // The device can't launch a receiver application it doesn't run (CastStatusCodes.APPLICATION_NOT_FOUND).
            CastSession failed = new CastSession(context, category, "session-" + (++sessions), device, null);
            for (Registration r : listeners) if (r.type.isInstance(failed)) r.listener.onSessionStarting(failed);
            failed.state = Session.ENDED;
            for (Registration r : listeners) if (r.type.isInstance(failed)) r.listener.onSessionStartFailed(failed, 2004);
            return failed;
        }
        RemoteMediaClient client = receivers.get(device.getDeviceId());
        if (client == null) {
            client = new RemoteMediaClient();
            receivers.put(device.getDeviceId(), client);
        }
        CastSession session = new CastSession(context, category, "session-" + (++sessions), device, client);
        current = session;
        for (Registration r : listeners) if (r.type.isInstance(session)) r.listener.onSessionStarting(session);
        session.state = Session.CONNECTED;
        for (Registration r : listeners) if (r.type.isInstance(session)) r.listener.onSessionStarted(session, session.getSessionId());
        return session;
    }

    /** Ends the current session; with stopCasting the receiver stops and drops its media. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        session.state = Session.ENDING;
        for (Registration r : listeners) if (r.type.isInstance(session)) r.listener.onSessionEnding(session);
        if (stopCasting) {
            RemoteMediaClient client = receivers.remove(session.getCastDevice().getDeviceId());
            if (client != null) client.stop();
        }
        session.state = Session.ENDED;
        current = null;
        for (Registration r : listeners) if (r.type.isInstance(session)) r.listener.onSessionEnded(session, 0);
    }
}
