/*
 * Gson form of a UserProfile. The constructor copies a UserProfile field by field, formatting its
 * numeric timestamp as a compact UTC string. getUserProfile rebuilds a UserProfile by parsing that
 * string back. The JSON keys ts, civilite, prenom and nom hold the timestamp, title, first name
 * and last name.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;

import com.dalrera.android.services.common.api.data.UserProfile;

import java.util.List;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

import util.date.DateUtils;

public class WsUserProfile {

    @Expose
    @SerializedName("ts")
    private String timestamp;

    @Expose
    @SerializedName("idAsc")
    private String idAsc;

    @Expose
    @SerializedName("logins")
    private List<String> logins = null;

    @Expose
    @SerializedName("civilite")
    private String title;

    @Expose
    @SerializedName("prenom")
    private String firstName;

    @Expose
    @SerializedName("nom")
    private String name;

    public WsUserProfile() {}

    public WsUserProfile(@NonNull UserProfile userProfile) {
        this.timestamp = DateUtils.formatCompactUtc(userProfile.timestamp);
        this.idAsc = userProfile.idAsc;
        // The list is stored by reference, not copied, so this object and the source profile share
        // the same list.
        this.logins = userProfile.logins;
        this.title = userProfile.title;
        this.firstName = userProfile.firstName;
        // lastName goes into the field called name, serialized under the key nom.
        this.name = userProfile.lastName;
    }

    @NonNull
    public UserProfile getUserProfile() {
        // Arguments are positional and must follow UserProfile's parameter order: parsed
        // timestamp, idAsc, logins, title, first name, last name.
        return new UserProfile(
                DateUtils.parseCompactUtc(timestamp),
                idAsc,
                logins,
                title,
                firstName,
                name
        );
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
