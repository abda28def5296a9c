/*
 * Holds one content option as Gson maps it from JSON, with getters that return each field
 * unchanged.
 */
package com.dalrera.android.tv.gen8.ws.transaction.model;

import com.dalrera.android.tv.gen8.ws.model.GaiaActionWsModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One way to watch a content (its context: epg, replay, svod or tvod), with its store or channel
 * and its offers.
 */
public final class ContentOptionWsModel {
    @SerializedName("productId") private String productId;
    @SerializedName("groupId") private String groupId;
    @SerializedName("title") private String title;
    /**
     * Kept as the raw string. Nothing here checks it against the four contexts named above.
     */
    @SerializedName("context") private String context;
    @SerializedName("storeId") private String storeId;
    @SerializedName("channelId") private String channelId;
    @SerializedName("diffusionDate") private Long diffusionDate;
    @SerializedName("action") private GaiaActionWsModel action;
    /**
     * Both lists stay null when their key is missing, so callers must check for null as well as
     * for an empty list.
     */
    @SerializedName("offers") private List<ContentOptionOfferWsModel> offers;
    @SerializedName("diffusionList") private List<ContentOptionDiffusionWsModel> diffusionList;

    public String getProductId() { return productId; }
    public String getGroupId() { return groupId; }
    public String getTitle() { return title; }
    public String getContext() { return context; }
    public String getStoreId() { return storeId; }
    public String getChannelId() { return channelId; }
    public Long getDiffusionDate() { return diffusionDate; }
    public GaiaActionWsModel getAction() { return action; }
    public List<ContentOptionOfferWsModel> getOffers() { return offers; }
    public List<ContentOptionDiffusionWsModel> getDiffusionList() { return diffusionList; }
}
