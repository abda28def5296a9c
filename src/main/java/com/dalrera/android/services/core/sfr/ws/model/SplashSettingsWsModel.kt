/*
 * Holds the splash settings read from the CDN and stored in Room under the splash version,
 * together with a local run counter that picks which listed image to show. getImageIndex cycles
 * through images using splashRun. isValid requires all four lists to be non-empty. The Parcelable
 * methods copy every field in one fixed order.
 */
package com.dalrera.android.services.core.sfr.ws.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.RestrictTo
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Data model handled by [CdnService.fetchSplashSettings]:
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
@Entity(tableName = "dalrera_core_sfr_splash_settings")
class SplashSettingsWsModel : Parcelable {
    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(SplashSettingsWsModel::class.java)

        /**
         * Reads the fields in the order writeToParcel writes them.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SplashSettingsWsModel> = object : Parcelable.Creator<SplashSettingsWsModel> {
            override fun createFromParcel(parcel: Parcel): SplashSettingsWsModel = SplashSettingsWsModel().apply {
                splashVersion = parcel.readInt()
                // A null list read from the parcel becomes an empty list, which keeps these fields
                // non-null.
                language = parcel.createStringArrayList().orEmpty()
                size = parcel.createStringArrayList().orEmpty()
                orientation = parcel.createStringArrayList().orEmpty()
                images = parcel.createStringArrayList().orEmpty()
                splashRun = parcel.readInt()
            }

            override fun newArray(size: Int): Array<SplashSettingsWsModel?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(splashVersion)
        dest.writeStringList(language)
        dest.writeStringList(size)
        dest.writeStringList(orientation)
        dest.writeStringList(images)
        dest.writeInt(splashRun)
    }

    @Expose
    @SerializedName("splash_version")
    @PrimaryKey
    @ColumnInfo(name = "splash_version")
    var splashVersion: Int = 0

    /**
     * Filled from the JSON key country.
     */
    @Expose
    @SerializedName("country")
    var language: List<String> = emptyList()

    @Expose
    @SerializedName("size")
    var size: List<String> = emptyList()

    @Expose
    @SerializedName("orientation")
    var orientation: List<String> = emptyList()

    @Expose
    @SerializedName("image")
    var images: List<String> = emptyList()

    @ColumnInfo(name = "splash_run")
    var splashRun: Int = 0

    /**
     * Steps back one from splashRun, modulo the image count. With 3 images, runs 1, 2 and 3 give
     * indexes 0, 1 and 2, and run 0 gives 2. With no images it returns 0.
     */
    fun getImageIndex(): Int {
        val imagesNumber = images.size
        return if (imagesNumber > 0) {
            (splashRun + imagesNumber - 1) % imagesNumber
        } else
            0
    }

    fun isValid(): Boolean {
        return !(language.isEmpty() || size.isEmpty() || orientation.isEmpty() || images.isEmpty())
    }

    override fun toString(): String {
        return ""
    }
}
