package com.dalrera.android.services.core.internal.data.init;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrera.android.services.common.api.data.InstallReferrer;
import com.dalrera.android.services.common.api.data.Referrer;
import com.dalrera.android.services.core.internal.data.Application;
import com.dalrera.android.services.core.internal.data.Device;
import com.dalrera.android.services.core.internal.data.Network;
import com.dalrera.android.services.core.internal.data.Os;

import json.JsonName;
import json.ModelField;

public class InitAppRequest {

    @ModelField
    @JsonName("application")
    private Application application;

    @ModelField
    @JsonName("network")
    private Network network;

    @ModelField
    @JsonName("referrer")
    private Referrer referrer;

    @ModelField
    @JsonName("installReferrer")
    private InstallReferrer installReferrer;

    @ModelField
    @JsonName("os")
    private Os os;

    @ModelField
    @JsonName("device")
    private Device device;

    /**
     * Kept as an already formatted string, not epoch milliseconds; whoever sets it decides the
     * format.
     */
    @ModelField
    @JsonName("ts")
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
