/*
 * Holds the single ts string that Gson reads from a usage-report reply; getTs returns null until
 * that key is read or setTs is called.
 */
package com.dalrera.android.services.core.internal.data.report;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class ReportUsageResponse {

    @Expose
    @SerializedName("ts")
    private String ts;

    public ReportUsageResponse() { }

    @Nullable
    public String getTs() {
        return ts;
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
