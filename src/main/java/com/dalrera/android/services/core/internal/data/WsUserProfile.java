package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;

import com.dalrera.android.services.common.api.data.UserProfile;

import java.util.List;

import json.JsonName;
import json.ModelField;

import util.date.DateUtils;

/**
 * JSON form of UserProfile under the server's keys. For example, lastName is written as "nom" and
 * title as "civilite".
 */
public class WsUserProfile {

    @ModelField
    @JsonName("ts")
    private String timestamp;

    @ModelField
    @JsonName("idAsc")
    private String idAsc;

    @ModelField
    @JsonName("logins")
    private List<String> logins = null;

    @ModelField
    @JsonName("civilite")
    private String title;

    @ModelField
    @JsonName("prenom")
    private String firstName;

    @ModelField
    @JsonName("nom")
    private String name;

    public WsUserProfile() {}

    public WsUserProfile(@NonNull UserProfile userProfile) {
        // Epoch millis are written as a compact UTC string, and getUserProfile parses that string
        // back.
        this.timestamp = DateUtils.formatCompactUtc(userProfile.timestamp);
        this.idAsc = userProfile.idAsc;
        this.logins = userProfile.logins;
        this.title = userProfile.title;
        this.firstName = userProfile.firstName;
        this.name = userProfile.lastName;
    }

    @NonNull
    public UserProfile getUserProfile() {
        // Each call returns a new UserProfile.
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
