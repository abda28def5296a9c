/*
 * Holds one purchasable offer shown in content details and makes it Parcelable by hand.
 * writeToParcel writes every field in constructor order, with the two enums stored by name, and
 * CREATOR.createFromParcel reads them back in that same order to rebuild the object.
 */
package com.welvelia.android.gen8.core.app.fip.content.details.model

import android.os.Parcel
import android.os.Parcelable
import app.offer.quality.OfferType
import app.offer.quality.PurchaseMode
import app.offer.quality.VideoQuality
import com.dalrera.android.tv.gen8.model.content.option.vod.ContentOptionVodPromotion

data class OfferItemModel(

    val groupId: String,

    val offerId: String,

    val productId: String,

    val title: String,

    val providerId: String,

    val providerName: String,

    val offerType: PurchaseMode,

    val offerContext : OfferType,

    val definition: String,

    val currentPrice: Double,

    val catalogPrice: Double,

    val rentalDuration: Long,

    val audioVersion: String,

    val iconUrl: String?,

    val promotion: ContentOptionVodPromotion?
) : Parcelable {


    /**
     * Get is HD quality property
     */
    val isHdDefinition : Boolean get() = definition == VideoQuality.HD.value

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in createFromParcel field for field, so
     * adding, removing or reordering a field means changing both in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(groupId)
        writeString(offerId)
        writeString(productId)
        writeString(title)
        writeString(providerId)
        writeString(providerName)
        // Enums travel as their constant names and are restored with valueOf, which throws
        // IllegalArgumentException if the reading side has no constant with that name.
        writeString(offerType.name)
        writeString(offerContext.name)
        writeString(definition)
        writeDouble(currentPrice)
        writeDouble(catalogPrice)
        writeLong(rentalDuration)
        writeString(audioVersion)
        // iconUrl is the only nullable string; writeString accepts null and readString returns it
        // unchanged, while promotion goes through writeParcelable, which also accepts null.
        writeString(iconUrl)
        writeParcelable(promotion, flags)
    }

    companion object CREATOR : Parcelable.Creator<OfferItemModel> {
        override fun createFromParcel(parcel: Parcel): OfferItemModel {
            // Each non-null string is read with !!, so a parcel that is out of step with
            // writeToParcel fails here with NullPointerException.
            return OfferItemModel(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                PurchaseMode.valueOf(parcel.readString()!!),
                OfferType.valueOf(parcel.readString()!!),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readDouble(),
               parcel.readLong(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readParcelable(OfferItemModel::class.java.classLoader)
            )
        }

        /**
         * Fills the array with nulls, which is what the Parcelable.Creator contract expects.
         */
        override fun newArray(size: Int): Array<OfferItemModel?> {
            return arrayOfNulls(size)
        }
    }
}
