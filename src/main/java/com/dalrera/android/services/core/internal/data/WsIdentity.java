/*
 * Converts an Identity from the common API into the Gson shape exchanged with the web service, and
 * back. The constructor turns Identity's integer type code into a string tag, copies the user id
 * and network-auth flag, and wraps any user profile in a WsUserProfile. getIdentityType reverses
 * the tag to the integer, and getUserProfile unwraps the profile again. Both directions use the
 * same pairs of codes 0 to 10 and tags, except that a null or unknown tag reads back as 6.
 */
package com.dalrera.android.services.core.internal.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.UserProfile;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class WsIdentity {

    /**
     * String tags written under the type key; each pairs with one integer code in the constructor
     * and in getIdentityType.
     */
    public static final String TYPE_APP_MAILBOX_SFR_VALUE = "MAILBOX_SFR";
    public static final String TYPE_APP_SFR_VALUE = "LOGIN_SFR";
    public static final String TYPE_APP_NEXT_VALUE = "LOGIN_NEXT";
    public static final String TYPE_APP_PT_VALUE = "LOGIN_PT";
    public static final String TYPE_APP_NC_VALUE = "LOGIN_NC";
    public static final String TYPE_APP_OMT_VALUE = "LOGIN_OMT";

    /**
     * Tags for codes 1 and 0.
     */
    public static final String TYPE_NETWORK_NDI_VALUE = "NDI";
    public static final String TYPE_NETWORK_MSISDN_VALUE = "MSISDN";

    /**
     * Tags for codes 10, 6 and 9; LOGIN has no case of its own in getIdentityType and is reached
     * through the default, which returns 6.
     */
    public static final String TYPE_APP_IDUR_VALUE = "IDUR";
    public static final String TYPE_APP_LOGIN_VALUE = "LOGIN";
    public static final String TYPE_APP_CRM_ID_VALUE = "CRM_ID";

    private static final Logger LOGGER = LoggerFactory.getLogger(WsIdentity.class);

    @Expose
    @SerializedName("type")
    private String type;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("userProfile")
    private WsUserProfile userProfile;

    /**
     * Boxed, so it can stay null when the key is absent, and the getter then returns null.
     */
    @Expose
    @SerializedName("isNetworkAuthenticated")
    private Boolean isNetworkAuthenticated;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public WsIdentity() {}

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public WsIdentity(@NonNull Identity identity) {
        UserProfile identityUserProfile;
        // Example: type 8 sets LOGIN_NEXT, and getIdentityType later maps LOGIN_NEXT back to 8.
        switch (identity.type) {
            case 1: this.type = TYPE_NETWORK_NDI_VALUE; break;
            case 0: this.type = TYPE_NETWORK_MSISDN_VALUE; break;
            case 7: this.type = TYPE_APP_MAILBOX_SFR_VALUE; break;
            case 2: this.type = TYPE_APP_SFR_VALUE; break;
            case 8: this.type = TYPE_APP_NEXT_VALUE; break;
            case 5: this.type = TYPE_APP_PT_VALUE; break;
            case 3: this.type = TYPE_APP_NC_VALUE; break;
            case 4: this.type = TYPE_APP_OMT_VALUE; break;
            case 10: this.type = TYPE_APP_IDUR_VALUE; break;
            case 6: this.type = TYPE_APP_LOGIN_VALUE; break;
            case 9: this.type = TYPE_APP_CRM_ID_VALUE; break;
            // A code outside 0 to 10 leaves type null, and getIdentityType then returns 6 for this
            // object.
            default: break;
        }
        this.value = identity.userId;
        this.isNetworkAuthenticated = identity.isNetworkAuthenticated;
        identityUserProfile = identity.userProfile;
        // The profile is converted only when present; a null profile stays null here and in
        // getUserProfile.
        this.userProfile = identityUserProfile != null ? new WsUserProfile(identityUserProfile) : null;
    }
    /**
     * Matching uses String equality, so it is exact and case-sensitive: "login_sfr" falls to the
     * default and yields 6 rather than 2.
     */
    public int getIdentityType() {
        if (type != null) {
            switch (type) {
                case TYPE_NETWORK_MSISDN_VALUE:
                    return 0;
                case TYPE_NETWORK_NDI_VALUE:
                    return 1;
                case TYPE_APP_SFR_VALUE:
                    return 2;
                case TYPE_APP_PT_VALUE:
                    return 5;
                case TYPE_APP_NC_VALUE:
                    return 3;
                case TYPE_APP_OMT_VALUE:
                    return 4;
                case TYPE_APP_MAILBOX_SFR_VALUE:
                    return 7;
                case TYPE_APP_NEXT_VALUE:
                    return 8;
                case TYPE_APP_CRM_ID_VALUE:
                    return 9;
                case TYPE_APP_IDUR_VALUE:
                    return 10;
                default:
                    break;
            }
        }

        // Unrecognized or missing types are reported as a plain login
        return 6;
    }

    @Nullable
    public Boolean getIsNetworkAuthenticated() {
        return isNetworkAuthenticated;
    }

    public String getType() {
        return type;
    }

    @Nullable
    public UserProfile getUserProfile() {
        // Each call builds a fresh UserProfile through WsUserProfile.getUserProfile, so two calls
        // return distinct objects.
        return this.userProfile != null ? this.userProfile.getUserProfile() : null;
    }

    @Nullable
    public String getValue() {
        return this.value;
    }

    public void setIsNetworkAuthenticated(Boolean isNetworkAuthenticated) {
        this.isNetworkAuthenticated = isNetworkAuthenticated;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @NonNull
    @Override
    public String toString() {
        return "";
    }
}
