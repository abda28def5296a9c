/*
 * Plain Gson container that gathers application, network, referrer, install referrer, OS and
 * device objects, plus a ts string, into one JSON object. Callers fill it through setters in any
 * order, and nothing is validated. Each getter returns null until its setter has run or Gson has
 * read that key.
 */
package com.dalrera.android.services.core.internal.data.init;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrera.android.services.common.api.data.InstallReferrer;
import com.dalrera.android.services.common.api.data.Referrer;
import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class InitAppRequest {

    @Expose
    @SerializedName("application")
    private Application application;

    @Expose
    @SerializedName("network")
    private Network network;

    /**
     * referrer and installReferrer are separate keys holding different types, Referrer and
     * InstallReferrer, and both may be set at once.
     */
    @Expose
    @SerializedName("referrer")
    private Referrer referrer;

    @Expose
    @SerializedName("installReferrer")
    private InstallReferrer installReferrer;

    @Expose
    @SerializedName("os")
    private Os os;

    @Expose
    @SerializedName("device")
    private Device device;

    /**
     * ts is a string here, not a number like the long timestamps in ServerResponse, so any
     * conversion happens outside this class.
     */
    @Expose
    @SerializedName("ts")
    private String ts;

    /**
     * Getters return the stored references directly, so changes made to a returned object show up
     * in this request.
     */
    @Nullable
    public Application getApplication() {
        return application;
    }

    @Nullable
    public Device getDevice() {
        return device;
    }

    @Nullable
    public InstallReferrer getInstallReferrer() {
        return installReferrer;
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
    public Referrer getReferrer() {
        return referrer;
    }

    @Nullable
    public String getTs() {
        return ts;
    }

    /**
     * Setters accept null, which clears the field; none of them checks its argument.
     */
    public void setApplication(Application application) {
        this.application = application;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setInstallReferrer(InstallReferrer installReferrer) {
        this.installReferrer = installReferrer;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setOs(Os os) {
        this.os = os;
    }

    public void setReferrer(Referrer referrer) {
        this.referrer = referrer;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

}
