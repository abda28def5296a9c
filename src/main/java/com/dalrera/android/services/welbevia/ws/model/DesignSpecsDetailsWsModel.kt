package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName

/**
 * How a banner looks: where it sits, its texts and colours ("#RRGGBB" or "#AARRGGBB"), its button
 * and close button (actions such as "_close", "_close_forever" or a link), and its image.
 */
data class DesignSpecsBannerWsModel(
    @field:SerializedName("gravity") var gravity: String? = null,
    @field:SerializedName("title") var title: String? = null,
    @field:SerializedName("description") var description: String? = null,
    @field:SerializedName("textColor") var textColor: String? = null,
    @field:SerializedName("autoResizeText") var autoResizeText: Boolean? = null,
    @field:SerializedName("backgroundColor") var backgroundColor: String? = null,
    @field:SerializedName("backgroundColorTop") var backgroundColorTop: String? = null,
    @field:SerializedName("backgroundColorBottom") var backgroundColorBottom: String? = null,
    @field:SerializedName("backgroundColorLeft") var backgroundColorLeft: String? = null,
    @field:SerializedName("backgroundColorRight") var backgroundColorRight: String? = null,
    @field:SerializedName("buttonAction") var buttonAction: String? = null,
    @field:SerializedName("buttonLabel") var buttonLabel: String? = null,
    @field:SerializedName("buttonStyle") var buttonStyle: String? = null,
    @field:SerializedName("buttonCloseAction") var buttonCloseAction: String? = null,
    @field:SerializedName("buttonCloseColor") var buttonCloseColor: String? = null,
    @field:SerializedName("margin") var margin: Int? = null,
    @field:SerializedName("imageUrl") var imageUrl: String? = null,
    @field:SerializedName("imageRatio") var imageRatio: Float? = null,
    @field:SerializedName("imageWidth") var imageWidth: Int? = null,
    @field:SerializedName("imageHeight") var imageHeight: Int? = null,
)

/**
 * How a popup looks: its texts, images, two buttons and a link (each with its action, label and
 * style) and its close button.
 */
data class DesignSpecsPopupWsModel(
    @field:SerializedName("title") var title: String? = null,
    @field:SerializedName("description") var description: String? = null,
    @field:SerializedName("cgu") var cgu: String? = null,
    @field:SerializedName("backgroundImageUrl") var backgroundImageUrl: String? = null,
    @field:SerializedName("backgroundImageRatio") var backgroundImageRatio: Float? = null,
    @field:SerializedName("imageIconUrl") var imageIconUrl: String? = null,
    @field:SerializedName("imageIconWidth") var imageIconWidth: Int? = null,
    @field:SerializedName("imageIconHeight") var imageIconHeight: Int? = null,
    @field:SerializedName("buttonAxis") var buttonAxis: String? = null,
    @field:SerializedName("button1Action") var button1Action: String? = null,
    @field:SerializedName("button1Label") var button1Label: String? = null,
    @field:SerializedName("button1Style") var button1Style: String? = null,
    @field:SerializedName("button2Action") var button2Action: String? = null,
    @field:SerializedName("button2Label") var button2Label: String? = null,
    @field:SerializedName("button2Style") var button2Style: String? = null,
    @field:SerializedName("linkAction") var linkAction: String? = null,
    @field:SerializedName("linkLabel") var linkLabel: String? = null,
    @field:SerializedName("buttonCloseAction") var buttonCloseAction: String? = null,
    @field:SerializedName("buttonCloseColor") var buttonCloseColor: String? = null,
)

/** A message the app shows its own way: its type. */
data class DesignSpecsOtherWsModel(
    @field:SerializedName("type") var type: String? = null,
)

/** An in-app vote (the store's rating prompt): nothing to describe. */
class DesignSpecsInAppVoteWsModel
