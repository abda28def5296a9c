/*
 * Top-level Gson model of the profile response, whose only content is the object under
 * ficheAccountManagerAndroid; the getter returns null when the response lacks that key.
 */
package com.dalrera.android.services.account.sfr.remote.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpsLightResponse {

    @Expose
    @SerializedName("ficheAccountManagerAndroid")
    private UpsLightContent ficheAccountManagerAndroid = null;

    public UpsLightContent getFicheAccountManagerAndroid() {
        return ficheAccountManagerAndroid;
    }

    public void setFicheAccountManagerAndroid(UpsLightContent ficheAccountManagerAndroid) {
        this.ficheAccountManagerAndroid = ficheAccountManagerAndroid;
    }
}
