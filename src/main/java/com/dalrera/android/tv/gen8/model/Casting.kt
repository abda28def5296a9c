/*
 * Casting carries one credited person of a content across Android parcels. writeToParcel flattens
 * the fields in a fixed order, and the CREATOR companion reads them back in that same order,
 * rebuilding the nested Image list from its count. Both sides must change together, because a
 * parcel holds no field names.
 */
package com.dalrera.android.tv.gen8.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Gen8 casting member (person, role and pictures) of a content.
 */
data class Casting(
    val id: String,
    val fullName: String,

    val role: Role,

    val actorRole: String?,
    val sequence: Int?,
    val images: List<Image>

) : Parcelable {

    /**
     * Each role travels through the parcel by its constant name, so renaming a constant makes
     * valueOf in createFromParcel throw for any parcel that still carries the old name.
     */
    enum class Role {
        ACTOR,
        DIRECTOR,
        SOUNDTRACK,
        WRITER,
        PRESENTER,
        CREATOR,
        OTHER
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.fullName)
        dest.writeString(this.role.name)
        dest.writeString(this.actorRole)
        // Presence flag followed by the value when the sequence is set
        if (this.sequence == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.sequence)
        }

        // The count tells createFromParcel how many images follow; with no images, only 0 is
        // written.
        dest.writeInt(this.images.size)
        images.forEach { image ->
            image.writeToParcel(dest, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<Casting> {
        override fun createFromParcel(parcel: Parcel): Casting {
            val id = parcel.readString()!!
            val fullName = parcel.readString()!!
            val role = Casting.Role.valueOf(parcel.readString()!!)
            val actorRole = parcel.readString()
            // The presence flag is read first: for a sequence of 3 the parcel holds 1 then 3, and
            // for null it holds just 0.
            val sequence = if (parcel.readInt() == 0) null else parcel.readInt()

            val imagesCount = parcel.readInt()
            val images = arrayListOf<Image>()
            for (i in (0 until imagesCount)) {
                images.add(Image.CREATOR.createFromParcel(parcel))
            }

            return Casting(id, fullName, role, actorRole, sequence, images)
        }

        override fun newArray(size: Int): Array<Casting?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

}
