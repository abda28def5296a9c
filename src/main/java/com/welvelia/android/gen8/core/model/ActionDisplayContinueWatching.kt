/*
 * Defines a stateless action that can be passed between processes as a Parcelable singleton.
 * writeToParcel emits one marker int, and the creator reads that int back and returns the same
 * object, so both sides stay in step.
 */
package com.welvelia.android.gen8.core.model

import android.os.Parcel
import android.os.Parcelable
import com.dalrera.android.tv.gen8.model.Action

data object ActionDisplayContinueWatching : Action() {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Marker only: the object has no state to write
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR = ParcelCreator()

    class ParcelCreator : Parcelable.Creator<ActionDisplayContinueWatching> {
        override fun newArray(size: Int) = arrayOfNulls<ActionDisplayContinueWatching>(size)

        override fun createFromParcel(parcel: Parcel): ActionDisplayContinueWatching? {
            // Consumes the marker int so the parcel position matches what writeToParcel wrote; its
            // value is ignored.
            parcel.readInt()
            return ActionDisplayContinueWatching
        }
    }
}
