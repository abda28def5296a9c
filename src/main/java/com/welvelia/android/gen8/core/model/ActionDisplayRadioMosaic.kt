/*
 * Defines a stateless Parcelable action: writeToParcel emits one marker int, and the creator reads
 * it and builds a fresh instance. As a plain class it compares by identity, so two unparcelled
 * copies are never equal.
 */
package com.welvelia.android.gen8.core.model

import android.os.Parcel
import android.os.Parcelable
import com.dalrera.android.tv.gen8.model.Action

class ActionDisplayRadioMosaic: Action() {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Marker only: the class has no state to write
        dest.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ActionDisplayRadioMosaic> {
        override fun newArray(size: Int) = arrayOfNulls<ActionDisplayRadioMosaic>(size)

        override fun createFromParcel(parcel: Parcel): ActionDisplayRadioMosaic? {
            // Reads the marker int so the parcel position stays aligned with writeToParcel; a new
            // object is returned on every call.
            parcel.readInt()
            return ActionDisplayRadioMosaic()
        }
    }
}
