/*
 * Wraps a radio id as a Parcelable action: writeToParcel stores only radioId, and the nested
 * creator reads it back to rebuild an equal data-class instance.
 */
package com.welvelia.android.gen8.core.model

import android.os.Parcel
import android.os.Parcelable
import com.dalrera.android.tv.gen8.model.Action

data class ActionDisplayFipRadio(val radioId: String): Action()  {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(radioId)
    }

    companion object {
        @JvmField
        val CREATOR = ParcelCreator()
    }

    class ParcelCreator : Parcelable.Creator<ActionDisplayFipRadio> {
        override fun newArray(size: Int) = arrayOfNulls<ActionDisplayFipRadio>(size)

        override fun createFromParcel(parcel: Parcel): ActionDisplayFipRadio? {
            // The !! relies on writeToParcel having written the non-null radioId; a parcel holding
            // null at this position throws NullPointerException.
            return ActionDisplayFipRadio(parcel.readString()!!)
        }
    }
}
