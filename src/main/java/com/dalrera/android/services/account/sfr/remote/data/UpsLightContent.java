/*
 * Holds the user profile content that Gson reads from the profile response: civility, identifiers,
 * names, and the lists of fixed lines, mobile lines and logins. @SerializedName maps each JSON key
 * to its field, and the plain getters and setters let callers read or replace values after
 * parsing.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UpsLightContent {

    @Expose
    @SerializedName("civilite")
    private String civility;
    @Expose
    @SerializedName("idAsc")
    private String idAsc;
    @Expose
    @SerializedName("idOTT")
    private String idOTT;
    @Expose
    @SerializedName("prenom")
    private String firstName;
    @Expose
    @SerializedName("nom")
    private String lastName;
    /**
     * Starts null and stays null when the JSON has no such key, so callers must check before
     * iterating; the same holds for the other two lists.
     */
    @Expose
    @SerializedName("lignesFixes")
    private List<UpsLightLineFix> fixLineList = null;
    @Expose
    @SerializedName("lignesMobiles")
    private List<UpsLightLineMobile> mobileLineList = null;
    @Expose
    @SerializedName("logins")
    private List<String> loginList = null;

    public String getCivility() {
        return civility;
    }

    public String getIdAsc() {
        return idAsc;
    }

    public String getIdOTT() {
        return idOTT;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public List<UpsLightLineFix> getFixLineList() {
        return fixLineList;
    }

    public List<UpsLightLineMobile> getMobileLineList() {
        return mobileLineList;
    }

    public List<String> getLoginList() {
        return loginList;
    }

    public void setCivility(String civility) {
        this.civility = civility;
    }

    public void setIdAsc(String idAsc) {
        this.idAsc = idAsc;
    }

    public void setIdOTT(String idOTT) {
        this.idOTT = idOTT;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFixLineList(List<UpsLightLineFix> fixLineList) {
        this.fixLineList = fixLineList;
    }

    public void setMobileLineList(List<UpsLightLineMobile> mobileLineList) {
        this.mobileLineList = mobileLineList;
    }

    public void setLoginList(List<String> loginList) {
        this.loginList = loginList;
    }

    @Override
    @NonNull
    public String toString() {
        // Returns an empty string, so logging this object shows none of its field values.
        return "";
    }
}
