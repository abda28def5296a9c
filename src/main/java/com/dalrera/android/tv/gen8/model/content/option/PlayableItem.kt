/*
 * Describes one playable entry: a required playback context plus an optional store, option,
 * redirect action, channel and two timestamps, and flattens it into an Android Parcel. The parcel
 * holds no field names, so writeToParcel and createFromParcel must keep the same field order.
 * offerId reaches through option to the first matching offer.
 */
package com.dalrera.android.tv.gen8.model.content.option

import android.os.Parcel
import android.os.Parcelable

import app.product.PlayableContext

import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Store

data class PlayableItem(
    val playableContext: PlayableContext,
    val store: Store? = null,
    val option: PlayableItemOption? = null,
    val action: Action.RedirectApp? = null,
    val channel: PlayableItemChannel? = null,
    val diffusionDate: Long? = null,
    val availabilityEndDate: Long? = null
) : Parcelable {

    /**
     * Null when option is null, when findPlayableOffer matches no offer, or when the matched offer
     * has no offerId.
     */
    val offerId: String?
        get() = option?.findPlayableOffer()?.offerId

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The context is written as its name and rebuilt with valueOf, so a name with no matching
        // constant fails on read.
        parcel.writeString(playableContext.name)
        // Each nullable field is preceded by an int flag, 0 for absent and 1 for present, and its
        // value follows only when present. Example: store null and option set gives 0, then 1
        // followed by the option's own fields.
        if (store == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            store.writeToParcel(parcel, flags)
        }
        if (option == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            option.writeToParcel(parcel, flags)
        }
        if (action == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            action.writeToParcel(parcel, flags)
        }
        if (channel == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            channel.writeToParcel(parcel, flags)
        }
        // The dates go out as raw longs after their flags, with no unit conversion here.
        if (diffusionDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(diffusionDate)
        }
        if (availabilityEndDate == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(availabilityEndDate)
        }
    }

    companion object CREATOR : Parcelable.Creator<PlayableItem> {
        override fun createFromParcel(parcel: Parcel): PlayableItem {
            // Arguments are read by position in the order writeToParcel wrote them, so reordering
            // either side shifts every later read.
            return PlayableItem(
                PlayableContext.valueOf(
                    parcel.readString()!!
                ),
                if (parcel.readInt() == 0) null else Store.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else PlayableItemOption.CREATOR.createFromParcel(parcel),
                if (parcel.readInt() == 0) null else Action.RedirectApp.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else PlayableItemChannel.CREATOR.createFromParcel(
                    parcel
                ),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<PlayableItem?> {
            return arrayOfNulls(size)
        }
    }
}
