// Stand-in for com.google.firebase.messaging.RemoteMessage (firebase-messaging), which Maven
// Central does not serve: a push message with its data, sender, collapse key and id.
package com.google.firebase.messaging

import android.os.Parcel
import android.os.Parcelable

/**
 * This stub is made straight from a data map and optional fields, whereas Firebase's RemoteMessage
 * is built from a Bundle or with RemoteMessage.Builder.
 */
class RemoteMessage(
    val data: Map<String, String>,
    val from: String? = null,
    val collapseKey: String? = null,
    val messageId: String? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(data.size)
        data.forEach { (k, v) -> dest.writeString(k); dest.writeString(v) }
        dest.writeString(from)
        dest.writeString(collapseKey)
        dest.writeString(messageId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RemoteMessage> = object : Parcelable.Creator<RemoteMessage> {
            override fun createFromParcel(parcel: Parcel): RemoteMessage {
                val data = LinkedHashMap<String, String>()
                repeat(parcel.readInt()) { data[parcel.readString()!!] = parcel.readString()!! }
                return RemoteMessage(data, parcel.readString(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<RemoteMessage?> = arrayOfNulls(size)
        }
    }
}
