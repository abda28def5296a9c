/*
 * Shared base for one fixed or mobile line in the profile: it holds the two fields common to both
 * kinds, while each subclass supplies its line number and CSU status from its own JSON keys.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public abstract class UpsLightLine {

    @Expose
    @SerializedName("profilPSW")
    private String profilPsw;
    @Expose
    @SerializedName("statutJoya")
    private String joyaStatus;

    public String getProfilPsw() {
        return profilPsw;
    }

    public String getJoyaStatus() {
        return joyaStatus;
    }

    public void setProfilPsw(String profilPsw) {
        this.profilPsw = profilPsw;
    }

    public void setJoyaStatus(String joyaStatus) {
        this.joyaStatus = joyaStatus;
    }

    /**
     * Each subclass reads this from a different JSON key.
     */
    public abstract String getCsuStatus();

    public abstract String getNumber();

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
