/*
 * Store holds an id, a name, a slugifiedName, a type, images, an optional StoreTheme and an
 * isAdult flag. It uses value-based equality and can be passed through a Parcel. Images and the
 * theme are both written inline by calling their own writeToParcel. On read they are rebuilt
 * through Image.CREATOR and StoreTheme.CREATOR, so both nested layouts become part of Store's. A
 * presence marker comes before the theme only, because images is non-null and isAdult is a plain
 * Boolean.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable

class Store constructor(
        val id: String,
        val name: String,
        val slugifiedName: String,
        val type: String,
        val images: List<Image>,
        private val theme: StoreTheme?,
        private val isAdult: Boolean
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Store> = StoreCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Store) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (slugifiedName != other.slugifiedName) return false
        if (type != other.type) return false
        if (images != other.images) return false
        if (theme != other.theme) return false
        if (isAdult != other.isAdult) return false
        return true
    }

    override fun hashCode(): Int {
        val i = id.hashCode() * 31 + name.hashCode()
        // theme.hashCode() on a nullable value uses Kotlin's Any?.hashCode extension, which gives
        // 0 for null. That is why this line needs no ?: fallback.
        val i1 = ((((i * 31 + slugifiedName.hashCode()) * 31 + type.hashCode()) * 31 + images.hashCode()) * 31 + theme.hashCode()) * 31
        return i1 + isAdult.hashCode()
    }

    override fun toString(): String =
            "Store(id=$id, name=$name, slugifiedName=$slugifiedName, type=$type, images=$images, theme=$theme, isAdult=$isAdult)"

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(name)
        dest.writeString(slugifiedName)
        dest.writeString(type)
        // The image count comes first, then each Image's fields in order, with no class names.
        dest.writeInt(images.size)
        for (i in images) {
            i.writeToParcel(dest, flags)
        }
        // A null theme writes 0. A present theme writes 1 and then StoreTheme's two strings.
        theme?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, flags)
        } ?: dest.writeInt(0)
        // isAdult is non-null, so it is a single int with no presence marker.
        dest.writeInt(if (isAdult) 1 else 0)
    }

    class StoreCreator : Parcelable.Creator<Store> {
        /**
         * The four required strings use !!, so a null among them throws. For isAdult, a flag of 0
         * reads as false and any other value reads as true, so the 1 written for true gives back
         * true.
         */
        override fun createFromParcel(parcel: Parcel): Store =
                Store(

                        id = parcel.readString()!!,

                        name = parcel.readString()!!,

                        slugifiedName = parcel.readString()!!,

                        type = parcel.readString()!!,

                        images = (Array(parcel.readInt()) { Image.CREATOR.createFromParcel(parcel) }).toList(),

                        theme = (parcel.readInt()).let { flag -> if (flag == 0) null else StoreTheme.CREATOR.createFromParcel(parcel) },

                        isAdult = (parcel.readInt()).let { flag -> if (flag == 0) false else (flag != 0) }
                )

        override fun newArray(size: Int): Array<Store?> =
                arrayOfNulls(size)
    }
}
