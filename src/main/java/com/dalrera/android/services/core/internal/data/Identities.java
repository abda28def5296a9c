/*
 * Holds two lists of WsIdentity objects, network ones and application ones, which Gson reads and
 * writes under the networkIdentities and applicationIdentities keys. The Expose marks only matter
 * when the Gson instance is built to require them.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Identities {

    /**
     * Starts as null rather than an empty list, so callers of either getter must handle null when
     * the key was absent or nothing was set.
     */
    @Expose
    @SerializedName("networkIdentities")
    private List<WsIdentity> networkIdentities = null;

    @Expose
    @SerializedName("applicationIdentities")
    private List<WsIdentity> applicationIdentities = null;

    @Nullable
    public List<WsIdentity> getApplicationIdentities() {
        return applicationIdentities;
    }

    @Nullable
    public List<WsIdentity> getNetworkIdentities() {
        return networkIdentities;
    }

    public void setApplicationIdentities(List<WsIdentity> applicationIdentities) {
        this.applicationIdentities = applicationIdentities;
    }

    public void setNetworkIdentities(List<WsIdentity> networkIdentities) {
        this.networkIdentities = networkIdentities;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
