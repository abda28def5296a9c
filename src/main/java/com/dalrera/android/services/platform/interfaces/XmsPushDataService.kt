/*
 * Defines the platform-neutral push contract: an implementation turns a platform parcelable into a
 * RemoteMessage and hands a push token to a SuccessListener. RemoteMessage carries a data map,
 * collapse key, sender and message id. It round-trips through a Parcel via writeToParcel and the
 * Parcel constructor used by CREATOR, and both sides must keep the same field order.
 */
package com.dalrera.android.services.platform.interfaces

import android.os.Parcel
import android.os.Parcelable
import push.PushProvider

interface XmsPushDataService {

    fun toRemoteMessage(parcelable: Parcelable): RemoteMessage?

    fun requestToken(successListener: SuccessListener)

    fun interface SuccessListener {
        fun onSuccess(service: PushProvider, token: String)
    }

    open class RemoteMessage(
        private val data: Map<String, String>,
        private val collapseKey: String?,
        private val from: String?,
        private val messageId: String?
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RemoteMessage> =
                object : Parcelable.Creator<RemoteMessage> {
                    override fun createFromParcel(parcel: Parcel): RemoteMessage {
                        return RemoteMessage(parcel)
                    }

                    override fun newArray(size: Int): Array<RemoteMessage?> {
                        return arrayOfNulls(size)
                    }
                }
        }

        override fun describeContents(): Int {
            return 0
        }

        val data2: Map<String, String>
            get() = data

        val collapseKey2: String?
            get() = collapseKey

        val messageId2: String?
            get() = messageId

        val from2: String?
            get() = from

        /**
         * Writes in the order data, collapseKey, from, messageId. The Parcel constructor reads
         * back in exactly this order, so reordering only one side scrambles the fields.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeMap(data)
            parcel.writeString(collapseKey)
            parcel.writeString(from)
            parcel.writeString(messageId)
        }

        override fun toString(): String {
            return ""
        }

        /**
         * The map comes back as a HashMap and is cast unchecked to Map<String, String>.
         */
        constructor(parcel: Parcel) : this(
            parcel.readHashMap(String::class.java.classLoader) as Map<String, String>,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )
    }
}
