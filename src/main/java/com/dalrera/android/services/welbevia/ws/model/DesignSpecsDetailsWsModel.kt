package com.dalrera.android.services.welbevia.ws.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * How a banner looks: where it sits, its texts and colours ("#RRGGBB" or "#AARRGGBB"), its button
 * and close button (actions such as "_close", "_close_forever" or a link), and its image.
 */
data class DesignSpecsBannerWsModel(
    @field:c_2("gravity") var gravity: String? = null,
    @field:c_2("title") var title: String? = null,
    @field:c_2("description") var description: String? = null,
    @field:c_2("textColor") var textColor: String? = null,
    @field:c_2("autoResizeText") var autoResizeText: Boolean? = null,
    @field:c_2("backgroundColor") var backgroundColor: String? = null,
    @field:c_2("backgroundColorTop") var backgroundColorTop: String? = null,
    @field:c_2("backgroundColorBottom") var backgroundColorBottom: String? = null,
    @field:c_2("backgroundColorLeft") var backgroundColorLeft: String? = null,
    @field:c_2("backgroundColorRight") var backgroundColorRight: String? = null,
    @field:c_2("buttonAction") var buttonAction: String? = null,
    @field:c_2("buttonLabel") var buttonLabel: String? = null,
    @field:c_2("buttonStyle") var buttonStyle: String? = null,
    @field:c_2("buttonCloseAction") var buttonCloseAction: String? = null,
    @field:c_2("buttonCloseColor") var buttonCloseColor: String? = null,
    @field:c_2("margin") var margin: Int? = null,
    @field:c_2("imageUrl") var imageUrl: String? = null,
    @field:c_2("imageRatio") var imageRatio: Float? = null,
    @field:c_2("imageWidth") var imageWidth: Int? = null,
    @field:c_2("imageHeight") var imageHeight: Int? = null,
)

/**
 * How a popup looks: its texts, images, two buttons and a link (each with its action, label and
 * style) and its close button.
 */
data class DesignSpecsPopupWsModel(
    @field:c_2("title") var title: String? = null,
    @field:c_2("description") var description: String? = null,
    @field:c_2("cgu") var cgu: String? = null,
    @field:c_2("backgroundImageUrl") var backgroundImageUrl: String? = null,
    @field:c_2("backgroundImageRatio") var backgroundImageRatio: Float? = null,
    @field:c_2("imageIconUrl") var imageIconUrl: String? = null,
    @field:c_2("imageIconWidth") var imageIconWidth: Int? = null,
    @field:c_2("imageIconHeight") var imageIconHeight: Int? = null,
    @field:c_2("buttonAxis") var buttonAxis: String? = null,
    @field:c_2("button1Action") var button1Action: String? = null,
    @field:c_2("button1Label") var button1Label: String? = null,
    @field:c_2("button1Style") var button1Style: String? = null,
    @field:c_2("button2Action") var button2Action: String? = null,
    @field:c_2("button2Label") var button2Label: String? = null,
    @field:c_2("button2Style") var button2Style: String? = null,
    @field:c_2("linkAction") var linkAction: String? = null,
    @field:c_2("linkLabel") var linkLabel: String? = null,
    @field:c_2("buttonCloseAction") var buttonCloseAction: String? = null,
    @field:c_2("buttonCloseColor") var buttonCloseColor: String? = null,
)

/** A message the app shows its own way: its type. */
data class DesignSpecsOtherWsModel(
    @field:c_2("type") var type: String? = null,
)

/** An in-app vote (the store's rating prompt): nothing to describe. */
class DesignSpecsInAppVoteWsModel
