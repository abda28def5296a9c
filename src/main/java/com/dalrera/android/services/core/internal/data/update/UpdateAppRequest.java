/*
 * Gson container built like InitAppRequest, but with an identities object in place of the two
 * referrer fields. It writes the application, network, identities, os, device and ts keys from
 * whatever the setters stored. The nested Identities carries the network and application
 * WsIdentity lists, so this request is where those identities reach the JSON.
 */
package com.dalrera.android.services.core.internal.data.update;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Identities;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class UpdateAppRequest {

    @Expose
    @SerializedName("application")
    private Application application;

    @Expose
    @SerializedName("network")
    private Network network;

    /**
     * Becomes a nested object holding the networkIdentities and applicationIdentities arrays;
     * while it is null, getIdentities returns null and no list is attached.
     */
    @Expose
    @SerializedName("identities")
    private Identities identities;

    @Expose
    @SerializedName("os")
    private Os os;

    @Expose
    @SerializedName("device")
    private Device device;

    @Expose
    @SerializedName("ts")
    private String ts;

    @Nullable
    public Application getApplication() {
        return application;
    }

    @Nullable
    public Device getDevice() {
        return device;
    }

    @Nullable
    public Identities getIdentities() {
        return identities;
    }

    @Nullable
    public Network getNetwork() {
        return network;
    }

    @Nullable
    public Os getOs() {
        return os;
    }

    @Nullable
    public String getTs() {
        return ts;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /**
     * Stores the given Identities by reference, so lists set on it after this call still change
     * what this request holds.
     */
    public void setIdentities(Identities identities) {
        this.identities = identities;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setOs(Os os) {
        this.os = os;
    }

    /**
     * ts is a plain string, stored unchecked.
     */
    public void setTs(String ts) {
        this.ts = ts;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
