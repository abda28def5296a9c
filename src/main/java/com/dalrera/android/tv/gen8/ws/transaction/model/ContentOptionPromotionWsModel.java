/*
 * Carries a promotion's fields as Gson reads them from JSON. isValid decides whether enough of
 * them are present for the promotion to be used.
 */
package com.dalrera.android.tv.gen8.ws.transaction.model;

import com.google.gson.annotations.SerializedName;

/**
 * Promotion of an offer: its id, texts, promotional price, period and the number of uses left.
 */
public final class ContentOptionPromotionWsModel {
    @SerializedName("id") private String id;
    @SerializedName("title") private String title;
    @SerializedName("description") private String description;
    @SerializedName("currentPrice") private Double currentPrice;
    @SerializedName("beginDate") private Long beginDate;
    @SerializedName("endDate") private Long endDate;
    /**
     * Two pairs of limits, one per promotion and one per customer, each giving the maximum allowed
     * and what remains available. All four are boxed, may be null, and are not required by
     * isValid.
     */
    @SerializedName("maxAllowedPerPromotion") private Integer maxAllowedPerPromotion;
    @SerializedName("availabilityPerPromotion") private Integer availabilityPerPromotion;
    @SerializedName("maxAllowedPerCustomer") private Integer maxAllowedPerCustomer;
    @SerializedName("availabilityPerCustomer") private Integer availabilityPerCustomer;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public Double getCurrentPrice() { return currentPrice; }
    public Long getBeginDate() { return beginDate; }
    public Long getEndDate() { return endDate; }
    public Integer getMaxAllowedPerPromotion() { return maxAllowedPerPromotion; }
    public Integer getAvailabilityPerPromotion() { return availabilityPerPromotion; }
    public Integer getMaxAllowedPerCustomer() { return maxAllowedPerCustomer; }
    public Integer getAvailabilityPerCustomer() { return availabilityPerCustomer; }

    /** A promotion needs its id, its price and its period. */
    public boolean isValid() {
        // Example: a promotion with id, currentPrice and beginDate but no endDate returns false.
        // The texts and the four limits may all be null and the promotion still passes.
        return id != null && currentPrice != null && beginDate != null && endDate != null;
    }
}
