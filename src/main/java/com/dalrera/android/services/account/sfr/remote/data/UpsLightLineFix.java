/*
 * Gson model for one fixed line in the profile, adding its own identifiers, range and an
 * isNumericable flag to the shared line fields. It meets the base class contract by returning the
 * ndi value as the line number and the typeCSU value as the CSU status.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpsLightLineFix extends UpsLightLine {


    @Expose
    @SerializedName("ndi")
    private String ndi;
    @Expose
    @SerializedName("crmid")
    private String crmId;
    @Expose
    @SerializedName("typeCSU")
    private String csuStatus;
    @Expose
    @SerializedName("gamme")
    private String gamme;
    @Expose
    @SerializedName("idNC")
    private String idNc;
    /**
     * Boxed, so a missing key stays null instead of becoming false; callers must check it before
     * unboxing.
     */
    @Expose
    @SerializedName("isNumericable")
    private Boolean isNumericable;

    public String getNdi() {
        return ndi;
    }

    public String getCrmId() {
        return crmId;
    }

    @Override
    public String getCsuStatus() {
        return csuStatus;
    }

    public String getGamme() {
        return gamme;
    }

    public String getIdNc() {
        return idNc;
    }

    public Boolean getNumericable() {
        return isNumericable;
    }

    public void setNdi(String ndi) {
        this.ndi = ndi;
    }

    public void setCrmId(String crmId) {
        this.crmId = crmId;
    }

    public void setCsuStatus(String csuStatus) {
        this.csuStatus = csuStatus;
    }

    public void setGamme(String gamme) {
        this.gamme = gamme;
    }

    public void setIdNc(String idNc) {
        this.idNc = idNc;
    }

    public void setNumericable(Boolean numericable) {
        isNumericable = numericable;
    }

    @Override
    public String getNumber() {
        // Same value as getNdi, exposed through the common UpsLightLine accessor.
        return ndi;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

}
