/*
 * Holds the ts string and the Identities object that Gson reads from the update reply, matching
 * the identities and ts keys of UpdateAppRequest so identity lists can travel both ways.
 */
package com.dalrera.android.services.core.internal.data.update;

import androidx.annotation.Nullable;

import com.dalrera.android.services.core.internal.data.Identities;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class UpdateAppResponse {


    @Expose
    @SerializedName("ts")
    private String ts;

    /**
     * Null when the reply has no identities key; callers must check it before reading either list,
     * and each list may itself be null.
     */
    @Expose
    @SerializedName("identities")
    private Identities identities;

    @Nullable
    public Identities getIdentities() {
        return identities;
    }

    @Nullable
    public String getTs() {
        return ts;
    }

    public void setIdentities(Identities identities) {
        this.identities = identities;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

}
