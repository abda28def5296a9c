/*
 * Holds one listed application as an immutable value that can be built from its web-service model
 * and passed between Android components as a Parcelable. The secondary constructor copies the
 * model's fields and derives the download Uri by filling the application_download_uri_formatter
 * string resource with the package name. writeToParcel and ParcelCreator work as a pair: fields
 * are written and read back in the same fixed order, so adding or reordering a field means
 * changing both in step.
 */
package com.dalrera.android.services.core.sfr.api.data

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.dalrera.android.services.core.sfr.ws.model.ApplicationWsModel

import java.util.Locale

import coresfr.R

@Keep
class Application(val appName: String,
                  val order: Int,
                  val description: String,
                  val appIconUrl: String,
                  val packageName: String,
                  val downloadUri: Uri?) : Parcelable {

    /**
     * On this path the Uri is always parsed from the filled template, so a null downloadUri can
     * only come from createFromParcel.
     */
    constructor(context: Context, data: ApplicationWsModel) : this(data.appName,
                                                                  data.order,
                                                                  data.description,
                                                                  data.appIconUrl,
                                                                  data.packageName,
                                                                  Uri.parse(String.format(Locale.US,
                                                                                          context.getString(R.string.application_download_uri_formatter, data.packageName))))

    override fun describeContents(): Int = 0

    override fun toString() = ""

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(appName)
        out.writeInt(order)
        out.writeString(description)
        out.writeString(appIconUrl)
        out.writeString(packageName)
        // A null Uri is written as a null marker and readParcelable returns null for it.
        out.writeParcelable(downloadUri, flags)
    }

    class ParcelCreator : Parcelable.Creator<Application> {
        override fun createFromParcel(parcel: Parcel): Application {
            // Each !! throws a NullPointerException if that string was written as null.
            return Application(parcel.readString()!!,
                               parcel.readInt(),
                               parcel.readString()!!,
                               parcel.readString()!!,
                               parcel.readString()!!,
                               parcel.readParcelable(Application::class.java.classLoader))
        }

        override fun newArray(size: Int): Array<Application?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Application> = ParcelCreator()
    }
}
