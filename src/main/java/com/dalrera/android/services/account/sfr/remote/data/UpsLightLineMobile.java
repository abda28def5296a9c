/*
 * Gson model for one mobile line in the profile; it returns the msisdn as the line number and
 * reads the CSU status from the statutCSU key, where the fixed line uses typeCSU.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpsLightLineMobile extends UpsLightLine {

    @Expose
    @SerializedName("msisdn")
    private String msisdn;
    @Expose
    @SerializedName("segment")
    private String segment;
    @Expose
    @SerializedName("statutCSU")
    private String csuStatus;

    public String getMsisdn() {
        return msisdn;
    }

    public String getSegment() {
        return segment;
    }

    @Override
    public String getCsuStatus() {
        return csuStatus;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public void setCsuStatus(String csuStatus) {
        this.csuStatus = csuStatus;
    }

    @Override
    public String getNumber() {
        // Same value as getMsisdn, so code holding an UpsLightLine gets a number for either kind
        // of line.
        return msisdn;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }
}
