/*
 * Stateless helpers that query and control the current Google Cast session through the CastContext
 * shared instance. Each method walks the same chain, from CastContext to SessionManager to the
 * current CastSession and, where needed, to its RemoteMediaClient. Each one stops with false, null
 * or no action at the first missing link. No state is kept between calls, so each result reflects
 * the session at the moment of the call. The label builders turn the device name into status text
 * and pick a resource with or without that name.
 */
package com.welvelia.android.gen8.core.app.cast;

import app.base.ResourceIds;
import app.core.text.CastStatusText;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.json.JSONObject;

public final class CastSessionHelper {
    /**
     * The only instance, since the constructor is private; callers go through INSTANCE.
     */
    public static final CastSessionHelper INSTANCE;
    private static final Logger LOGGER;
    public static final int MAX_RETRIES = 8;

    static {
        INSTANCE = new CastSessionHelper();
        LOGGER = LoggerFactory.getLogger(CastSessionHelper.class);
    }

    /**
     * True only when a current session exists and reports connected; a missing context, manager or
     * session gives false.
     */
    public final boolean isSessionConnected() {
        CastContext sharedInstance = CastContext.getSharedInstance();
        if (sharedInstance != null) {
            SessionManager sessionManager = sharedInstance.getSessionManager();
            if (sessionManager != null) {
                Session currentCastSession = sessionManager.getCurrentCastSession();
                if (currentCastSession != null) {
                    return currentCastSession.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * Paused counts as active media here: buffering, playing or paused returns true, and an idle
     * client or no client returns false.
     */
    public final boolean isMediaPlaying() {
        CastContext sharedInstance = CastContext.getSharedInstance();
        if (sharedInstance != null) {
            SessionManager sessionManager = sharedInstance.getSessionManager();
            if (sessionManager != null) {
                CastSession currentCastSession = sessionManager.getCurrentCastSession();
                if (currentCastSession != null) {
                    RemoteMediaClient remoteMediaClient = currentCastSession.getRemoteMediaClient();
                    if (remoteMediaClient != null && (remoteMediaClient.isBuffering() || remoteMediaClient.isPlaying() || remoteMediaClient.isPaused())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the receiver's friendly name, or null when there is no session or no device yet.
     */
    public final String getCastDeviceName() {
        CastContext sharedInstance = CastContext.getSharedInstance();
        if (sharedInstance != null) {
            SessionManager sessionManager = sharedInstance.getSessionManager();
            if (sessionManager != null) {
                CastSession currentCastSession = sessionManager.getCurrentCastSession();
                if (currentCastSession != null) {
                    CastDevice castDevice = currentCastSession.getCastDevice();
                    if (castDevice != null) {
                        return castDevice.getFriendlyName();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Picks the resource by the device name: with none known it uses CAST_LABEL, and with a device
     * named "Living Room" it uses CAST_LABEL_WITH_DEVICE with "Living Room" as its argument.
     */
    public final CastStatusText buildCastLabel() {
        String castDeviceName = getCastDeviceName();
        if (castDeviceName == null) {
            return new CastStatusText.CastStatusTextBuilder(ResourceIds.CAST_LABEL);
        }
        return new CastStatusText.CastStatusTextBuilder(ResourceIds.CAST_LABEL_WITH_DEVICE, castDeviceName);
    }

    /**
     * Same choice as buildCastLabel, using the subtitle resources.
     */
    public final CastStatusText buildCastSubtitle() {
        String castDeviceName = getCastDeviceName();
        if (castDeviceName == null) {
            return new CastStatusText.CastStatusTextBuilder(ResourceIds.CAST_SUBTITLE);
        }
        return new CastStatusText.CastStatusTextBuilder(ResourceIds.CAST_SUBTITLE_WITH_DEVICE, castDeviceName);
    }

    /**
     * Null when there is no session, and possibly null when a session has no media client.
     */
    public final RemoteMediaClient getRemoteMediaClient() {
        CastContext sharedInstance = CastContext.getSharedInstance();
        if (sharedInstance != null) {
            SessionManager sessionManager = sharedInstance.getSessionManager();
            if (sessionManager != null) {
                CastSession currentCastSession = sessionManager.getCurrentCastSession();
                if (currentCastSession != null) {
                    return currentCastSession.getRemoteMediaClient();
                }
            }
        }
        return null;
    }

    /**
     * Reads customData.contentMetadata.id from the loaded media. For custom data
     * {"contentMetadata":{"id":"abc"}} it returns "abc". If contentMetadata or id is absent, the
     * JSON lookup throws, the exception is swallowed, and the method returns null.
     */
    public final String getContentId() {
        CastContext sharedInstance = CastContext.getSharedInstance();
        if (sharedInstance != null) {
            SessionManager sessionManager = sharedInstance.getSessionManager();
            if (sessionManager != null) {
                CastSession currentCastSession = sessionManager.getCurrentCastSession();
                if (currentCastSession != null) {
                    RemoteMediaClient remoteMediaClient = currentCastSession.getRemoteMediaClient();
                    if (remoteMediaClient != null) {
                        MediaInfo mediaInfo = remoteMediaClient.getMediaInfo();
                        if (mediaInfo != null) {
                            JSONObject customData = mediaInfo.getCustomData();
                            if (customData != null) {
                                String contentId = null;
                                try {
                                    contentId = customData.getJSONObject("contentMetadata").getString("id");
                                } catch (Exception ignored) {
                                }
                                if (contentId != null) {
                                    return contentId;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only for a current session that is connected; a session that is still connecting gives
     * false.
     */
    public final boolean hasConnectedSession() {
        CastContext sharedInstance = CastContext.getSharedInstance();
        if (sharedInstance != null) {
            SessionManager sessionManager = sharedInstance.getSessionManager();
            if (sessionManager != null) {
                Session currentCastSession = sessionManager.getCurrentCastSession();
                if (currentCastSession != null && currentCastSession.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only while the current session is in the connecting phase; once it connects, this
     * returns false.
     */
    public final boolean isSessionConnecting() {
        CastContext sharedInstance = CastContext.getSharedInstance();
        if (sharedInstance != null) {
            SessionManager sessionManager = sharedInstance.getSessionManager();
            if (sessionManager != null) {
                Session currentCastSession = sessionManager.getCurrentCastSession();
                if (currentCastSession != null && currentCastSession.isConnecting()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Treats connecting and connected alike. A connecting session returns true at once. Otherwise
     * the method returns isConnected, and with no session it returns false.
     */
    public final boolean isCastActive() {
        SessionManager sessionManager;
        Session currentCastSession;
        CastContext sharedInstance = CastContext.getSharedInstance();
        if (sharedInstance != null && (sessionManager = sharedInstance.getSessionManager()) != null) {
            currentCastSession = sessionManager.getCurrentCastSession();
        } else {
            currentCastSession = null;
        }
        if (currentCastSession == null || !currentCastSession.isConnecting()) {
            return currentCastSession != null && currentCastSession.isConnected();
        }
        return true;
    }

    /**
     * Sends pause to the receiver's media client and ignores the returned result; with no client
     * it does nothing.
     */
    public final void pausePlayback() {
        CastContext sharedInstance = CastContext.getSharedInstance();
        if (sharedInstance != null) {
            SessionManager sessionManager = sharedInstance.getSessionManager();
            if (sessionManager != null) {
                CastSession currentCastSession = sessionManager.getCurrentCastSession();
                if (currentCastSession != null) {
                    RemoteMediaClient remoteMediaClient = currentCastSession.getRemoteMediaClient();
                    if (remoteMediaClient != null) {
                        remoteMediaClient.pause();
                    }
                }
            }
        }
    }

    /**
     * Sends play to the receiver's media client and ignores the returned result; with no client it
     * does nothing.
     */
    public final void resumePlayback() {
        CastContext sharedInstance = CastContext.getSharedInstance();
        if (sharedInstance != null) {
            SessionManager sessionManager = sharedInstance.getSessionManager();
            if (sessionManager != null) {
                CastSession currentCastSession = sessionManager.getCurrentCastSession();
                if (currentCastSession != null) {
                    RemoteMediaClient remoteMediaClient = currentCastSession.getRemoteMediaClient();
                    if (remoteMediaClient != null) {
                        remoteMediaClient.play();
                    }
                }
            }
        }
    }

    /**
     * Private so that INSTANCE remains the only instance.
     */
    private CastSessionHelper() {
    }
}
