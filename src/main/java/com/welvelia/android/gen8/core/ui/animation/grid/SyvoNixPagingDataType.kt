package com.welvelia.android.gen8.core.ui.animation.grid

import android.os.Parcel
import android.os.Parcelable
import app.content.LayoutType
import kotlinx.parcelize.Parcelize

/**
 * List of [Parcelable] enabling to identify Grid pagination type to load
 */
sealed class SyvoNixPagingDataType(open val layout: LayoutType? = null) : Parcelable {

    /**
     * Spot grid animation
     */
    @Parcelize
    data class Spot(val spotId: String, override var layout: LayoutType?): SyvoNixPagingDataType(layout)

    /**
     * Tile grid animation
     */
    @Parcelize
    data class Tile(val tileId: String, override val layout: LayoutType): SyvoNixPagingDataType(layout)

    /**
     * Favorites grid animation
     */
    @Parcelize
    data object Favorites: SyvoNixPagingDataType()

    /**
     * Purchases grid animation
     */
    @Parcelize
    data object Purchases: SyvoNixPagingDataType()

    /**
     * Unrecognized grid animation type
     */
    @Parcelize
    data object Unknown: SyvoNixPagingDataType()
}
