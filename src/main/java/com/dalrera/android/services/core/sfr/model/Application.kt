/*
 * Holds one application entry shown to the user and passes it between Android components as a
 * Parcelable. The secondary constructor builds an entry from the web service model, copying five
 * fields and deriving downloadUri. writeToParcel and ApplicationCreator must handle the fields in
 * the same order, and CREATOR is how Android finds that creator.
 */
package com.dalrera.android.services.core.sfr.model

import android.content.Context
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import coresfr.ErrorMessage
import com.dalrera.android.services.core.sfr.ws.model.ApplicationWsModel
import java.util.Locale

@Keep
data class Application(

    val appName: String,

    val order: Int,

    val description: String,

    val appIconUrl: String,

    val packageName: String,

    // Built locally from the package name, not read from the web service
    val downloadUri: Uri?

) : Parcelable {

    /**
     * downloadUri comes from formatting a string resource with the package name under Locale.US,
     * so the device locale cannot change the resulting text.
     */
    constructor(context: Context, data: ApplicationWsModel) : this(
        data.appName,
        data.order,
        data.description,
        data.appIconUrl,
        data.packageName,
        Uri.parse(String.format(Locale.US, context.getString(ErrorMessage.downloadUrlFormat), data.packageName))
    )

    override fun toString(): String {
        return ""
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match the read order in createFromParcel, because changing one side
     * alone shifts every later field.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(appName)
            writeInt(order)
            writeString(description)
            writeString(appIconUrl)
            writeString(packageName)
            writeParcelable(downloadUri, flags)
        }
    }

    class ApplicationCreator : Parcelable.Creator<Application> {
        override fun createFromParcel(parcel: Parcel): Application {
            // Each readString()!! throws if a string comes back null, but downloadUri may come
            // back null.
            return Application(
                parcel.readString()!!, parcel.readInt(), parcel.readString()!!,
                parcel.readString()!!, parcel.readString()!!,
                parcel.readParcelable(Application::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<Application?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Application> = ApplicationCreator()
    }
}
