// Stand-in for com.google.android.gms.cast.CastDevice (play-services-cast-framework, not served by
// Maven Central): a receiver device on the network, as the session of the stand-in framework holds it.
package com.google.android.gms.cast;

public class CastDevice {
    private final String deviceId;
    private final String friendlyName;
    private final String modelName;

    /** A device as the stand-in's route chooser finds it (see SessionManager.startSession). */
    public CastDevice(String deviceId, String friendlyName, String modelName) {
        this.deviceId = deviceId;
        this.friendlyName = friendlyName;
        this.modelName = modelName;
    }

    public String getDeviceId() { return deviceId; }

    public String getFriendlyName() { return friendlyName; }

    public String getModelName() { return modelName; }

    @Override
    public String toString() { return "CastDevice(" + deviceId + ", " + friendlyName + ")"; }
}
