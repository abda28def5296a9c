package com.dalrera.android.tv.gen8.ws.transaction.model;

import com.google.gson.annotations.SerializedName;

/**
 * Result of a play, rent or purchase transaction: the entitlement that allows playing the content.
 */
public final class TransactionResultWsModel {
    @SerializedName("entitlementId") private String entitlementId;

    public String getEntitlementId() { return entitlementId; }
}
