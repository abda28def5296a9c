package com.dalrera.android.tv.gen8.ws.transaction.model;

import com.google.gson.annotations.SerializedName;

/**
 * An SVOD subscription of the customer (its id).
 */
public final class SvodSubscriptionWsModel {
    @SerializedName("id") private String id;

    public String getId() { return id; }
}
