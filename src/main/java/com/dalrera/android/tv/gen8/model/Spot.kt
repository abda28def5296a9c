/*
 * Spot holds an id, a LayoutType, and several optional fields: title, type, showMoreAction,
 * profiled, source and feature. It uses value-based equality and can be passed through a Parcel.
 * The parcel layout mixes three encodings. Plain nullable strings are written directly. layout is
 * written as its name. showMoreAction goes through writeParcelable, which records its class.
 * profiled is a presence-prefixed boolean. The creator reads these in exactly the write order, and
 * it supplies a class loader so the Action can be rebuilt.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable
import app.content.LayoutType

class Spot constructor(
        val id: String,
        val title: String?,
        private val type: String?,
        val layout: LayoutType,
        val showMoreAction: Action?,
        private val profiled: Boolean?,
        private val source: String?,
        val feature: String?
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Spot> = SpotCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Spot) return false
        if (id != other.id) return false
        if (title != other.title) return false
        if (type != other.type) return false
        if (layout != other.layout) return false
        if (showMoreAction != other.showMoreAction) return false
        if (profiled != other.profiled) return false
        if (source != other.source) return false
        if (feature != other.feature) return false
        return true
    }

    override fun hashCode(): Int {
        val i = id.hashCode() * 31 + (title?.hashCode() ?: 0)
        // This is the standard 31-based fold over all eight fields, in the same order as equals.
        // Each null field adds 0.
        return (((((i * 31 + (type?.hashCode() ?: 0)) * 31 + layout.hashCode()) * 31 + (showMoreAction?.hashCode() ?: 0)) * 31 + (profiled?.hashCode() ?: 0)) * 31 + (source?.hashCode() ?: 0)) * 31 + (feature?.hashCode() ?: 0)
    }

    override fun toString(): String =
            "Spot(id=$id, title=$title, type=$type, layout=$layout, showMoreAction=$showMoreAction, profiled=$profiled, source=$source, feature=$feature)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(title)
        dest.writeString(type)
        // layout is rebuilt with LayoutType.valueOf, so the written name must still match a
        // constant when the parcel is read.
        dest.writeString(layout.name)
        // writeParcelable writes the object's class name before its data, or a null marker when
        // showMoreAction is null. That is why the reader needs a class loader here but not for
        // nested Images.
        dest.writeParcelable(showMoreAction, flags)
        // A null profiled writes 0. A value writes 1 and then 1 for true or 0 for false.
        profiled?.let {
            dest.writeInt(1)
            dest.writeInt(if (it) 1 else 0)
        } ?: dest.writeInt(0)
        dest.writeString(source)
        dest.writeString(feature)
    }

    class SpotCreator : Parcelable.Creator<Spot> {
        /**
         * readParcelable uses Spot's class loader to find the Action class named in the parcel. It
         * returns null when a null was written.
         */
        override fun createFromParcel(parcel: Parcel): Spot =
                Spot(

                        id = parcel.readString()!!,

                        title = parcel.readString(),

                        type = parcel.readString(),

                        layout = LayoutType.valueOf(parcel.readString()!!),

                        showMoreAction = parcel.readParcelable<Action>(Spot::class.java.getClassLoader()),

                        profiled = (parcel.readInt()).let { flag -> if (flag == 0) null else (parcel.readInt() != 0) },

                        source = parcel.readString(),

                        feature = parcel.readString()
                )

        override fun newArray(size: Int): Array<Spot?> =
                arrayOfNulls(size)
    }
}
