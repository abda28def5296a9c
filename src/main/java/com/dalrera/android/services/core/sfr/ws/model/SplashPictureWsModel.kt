/*
 * Holds one downloaded splash image as a Room row, identified by version, image index, language
 * and orientation together. It can also be passed between components as a Parcelable.
 */
package com.dalrera.android.services.core.sfr.ws.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity

@Entity(tableName = "dalrera_core_sfr_splash_pictures",
    primaryKeys = ["version", "image_index", "language", "orientation"])
/**
 * image is null until bytes are set, and a null array comes back as null after the parcel round
 * trip.
 */
class SplashPictureWsModel(@JvmField @ColumnInfo(name = "version") val version: Int,
                                    @JvmField @ColumnInfo(name = "image_index") val index: Int,
                                    @JvmField @ColumnInfo(name = "language") val language: String,
                                    @JvmField @ColumnInfo(name = "orientation") val orientation: String,
                                    @JvmField @ColumnInfo(name = "image")
                                    var image: ByteArray? = null) : Parcelable {

    override fun toString(): String {
        return ""
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, and createFromParcel reads them back in the same
     * order, so any change must be made in both places.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(version)
        dest.writeInt(index)
        dest.writeString(language)
        dest.writeString(orientation)
        dest.writeByteArray(image)
    }

    companion object CREATOR : Parcelable.Creator<SplashPictureWsModel> {
        override fun createFromParcel(parcel: Parcel): SplashPictureWsModel {
            // Both strings are asserted non-null, which holds because the language and orientation
            // written above are non-null.
            return SplashPictureWsModel(parcel.readInt(), parcel.readInt(), parcel.readString()!!,
                parcel.readString()!!, parcel.createByteArray())
        }

        override fun newArray(size: Int): Array<SplashPictureWsModel?> {
            return arrayOfNulls(size)
        }
    }
}
