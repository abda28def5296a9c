package com.dalrera.android.tv.gen8.ws.transaction.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The options of one content in a request for several contents.
 */
public final class ContentsOptionWsModel {
    @SerializedName("productId") private String productId;
    @SerializedName("options") private List<ContentOptionWsModel> options;

    public String getProductId() { return productId; }
    public List<ContentOptionWsModel> getOptions() { return options; }
}
