/*
 * Gson fills the private fields from the JSON keys named in SerializedName. Each getter returns
 * its field exactly as stored, lists included, with no copying and no logic of its own.
 */
package com.dalrera.android.tv.gen8.ws.transaction.model;

import com.dalrera.android.tv.gen8.ws.model.GaiaMediaInfoWsModel;
import com.dalrera.android.tv.gen8.ws.model.GaiaStreamWsModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One offer of a content option: a VOD rental or purchase, a pack, an SVOD pass or a replay, with
 * its prices, period, rights of the customer and streams.
 */
public final class ContentOptionOfferWsModel {
    @SerializedName("offerId") private String offerId;
    @SerializedName("offerType") private String offerType;
    /**
     * Prices are boxed Doubles, so an offer sent without a price reads as null rather than 0.0.
     * promotionInfos carries its own promotional price alongside these two.
     */
    @SerializedName("catalogPrice") private Double catalogPrice;
    @SerializedName("currentPrice") private Double currentPrice;
    @SerializedName("promotionInfos") private ContentOptionPromotionWsModel promotionInfos;
    /**
     * These Long values are kept as the server sends them. This class neither converts units nor
     * checks that startDate comes before endDate.
     */
    @SerializedName("rentalDuration") private Long rentalDuration;
    @SerializedName("startDate") private Long startDate;
    @SerializedName("endDate") private Long endDate;
    @SerializedName("rentingType") private String rentingType;
    @SerializedName("rentingEndDate") private Long rentingEndDate;
    @SerializedName("definition") private String definition;
    @SerializedName("audioVersion") private String audioVersion;
    @SerializedName("audioFormat") private String audioFormat;
    /**
     * Primitive flags: a key missing from the JSON leaves them false, so an absent key and an
     * explicit false cannot be told apart here.
     */
    @SerializedName("buyable") private boolean buyable;
    @SerializedName("downloadable") private boolean downloadable;
    @SerializedName("inRent") private boolean inRent;
    @SerializedName("inPack") private boolean inPack;
    @SerializedName("inPackRented") private boolean inPackRented;
    @SerializedName("packId") private String packId;
    /**
     * Boxed, unlike the flags above, so null records that the server sent no SVOD information,
     * which is distinct from false.
     */
    @SerializedName("inSVod") private Boolean inSVod;
    @SerializedName("inSVodSubscribed") private Boolean inSVodSubscribed;
    @SerializedName("svodId") private String svodId;
    @SerializedName("svodName") private String svodName;
    @SerializedName("subscribed") private boolean subscribed;
    /**
     * Stays null when the key is absent. Callers get this same list object from the getter.
     */
    @SerializedName("tviSvodIds") private List<String> tviSvodIds;
    @SerializedName("streams") private List<GaiaStreamWsModel> streams;
    @SerializedName("mediaInfo") private GaiaMediaInfoWsModel mediaInfo;

    public String getOfferId() { return offerId; }
    public String getOfferType() { return offerType; }
    public Double getCatalogPrice() { return catalogPrice; }
    public Double getCurrentPrice() { return currentPrice; }
    public ContentOptionPromotionWsModel getPromotionInfos() { return promotionInfos; }
    public Long getRentalDuration() { return rentalDuration; }
    public Long getStartDate() { return startDate; }
    public Long getEndDate() { return endDate; }
    public String getRentingType() { return rentingType; }
    public Long getRentingEndDate() { return rentingEndDate; }
    public String getDefinition() { return definition; }
    public String getAudioVersion() { return audioVersion; }
    public String getAudioFormat() { return audioFormat; }
    public boolean getBuyable() { return buyable; }
    public boolean getDownloadable() { return downloadable; }
    public boolean getInRent() { return inRent; }
    public boolean getInPack() { return inPack; }
    public boolean getInPackRented() { return inPackRented; }
    public String getPackId() { return packId; }
    /**
     * These two return null when the key was absent, so unboxing them straight into a boolean
     * would throw.
     */
    public Boolean getInSVod() { return inSVod; }
    public Boolean getInSVodSubscribed() { return inSVodSubscribed; }
    public String getSvodId() { return svodId; }
    public String getSvodName() { return svodName; }
    public boolean getSubscribed() { return subscribed; }
    public List<String> getTviSvodIds() { return tviSvodIds; }
    public List<GaiaStreamWsModel> getStreams() { return streams; }
    public GaiaMediaInfoWsModel getMediaInfo() { return mediaInfo; }
}
