/*
 * Models the outcome of checking access for a selected line as a sealed Parcelable with three
 * cases. Authorized carries the chosen VinciLine, NotAuthorized carries a reason and message, and
 * NoLineSelected is a stateless singleton. Each case has its own CREATOR, and its writeToParcel
 * writes only that case's fields, so the reader must use the matching creator and read the fields
 * in the same order.
 */
package com.welvelia.android.gen8.core.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import app.phone.PhoneNumber
import com.dalrera.android.tv.authent.model.VinciLine
import vinci.line.VinciLineMapper

sealed class Gen8ServiceAccess : Parcelable {
    class Authorized(val selectedLine: VinciLine) : Gen8ServiceAccess() {
        /**
         * Converts the line through the VinciLineMapper extension toLineModel, which is brought
         * into scope by with; the result may be null.
         */
        fun toLineInfo(): PhoneNumber? {
            return with(VinciLineMapper) { selectedLine.toLineModel() }
        }

        fun resolveLabel(context: Context): String {
            return selectedLine.getUiLabel(context)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // writeParcelable records the line's class name before its content, so the reader
            // needs a class loader that can resolve it.
            dest.writeParcelable(selectedLine, flags)
        }

        /**
         * Two Authorized values are equal exactly when their selected lines are equal; hashCode
         * uses the same single field, so the equals/hashCode contract holds.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Authorized) return false

            if (selectedLine != other.selectedLine) return false

            return true
        }

        override fun hashCode(): Int {
            return selectedLine.hashCode()
        }

        override fun toString(): String {
            return "Authorized(selectedLine=$selectedLine)"
        }

        companion object {
            @JvmField
            val CREATOR = ParcelCreator()
        }

        class ParcelCreator : Parcelable.Creator<Authorized> {
            override fun newArray(size: Int): Array<Authorized?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(parcel: Parcel): Authorized {
                // The !! turns a null line read from the parcel into a NullPointerException
                // instead of building an Authorized without a line.
                return Authorized(parcel.readParcelable(Authorized::class.java.classLoader)!!)
            }

        }
    }

    class NotAuthorized(val reason: Reason, val message: String) : Gen8ServiceAccess() {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Stores the enum by name, so the value survives changes to the enum's order but not
            // renaming a constant.
            dest.writeString(reason.name)
            dest.writeString(message)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is NotAuthorized) return false

            if (reason != other.reason) return false
            if (message != other.message) return false

            return true
        }

        override fun hashCode(): Int {
            var result = reason.hashCode()
            // Standard 31-multiplier combination over reason then message, matching the two fields
            // equals compares.
            result = 31 * result + message.hashCode()
            return result
        }

        override fun toString(): String {
            return "NotAuthorized(reason=$reason, message=$message)"
        }

        enum class Reason {
            REDIRECTED, SUSPENDED, TERMINATED, OTHER
        }

        companion object {
            @JvmField
            val CREATOR = ParcelCreator()
        }

        class ParcelCreator : Parcelable.Creator<NotAuthorized> {
            override fun createFromParcel(parcel: Parcel): NotAuthorized {
                return NotAuthorized(
                    reason = Reason.valueOf(parcel.readString()!!),
                    message = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<NotAuthorized?> {
                return arrayOfNulls(size)
            }
        }
    }

    data object NoLineSelected : Gen8ServiceAccess() {
        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // Marker only: the object has no state to write
            dest.writeInt(1)
        }

        @JvmField
        val CREATOR = ParcelCreator()

        class ParcelCreator : Parcelable.Creator<NoLineSelected> {
            override fun newArray(size: Int) = arrayOfNulls<NoLineSelected>(size)

            override fun createFromParcel(parcel: Parcel): NoLineSelected? {
                // Consumes the marker int written above; the singleton itself is returned.
                parcel.readInt()
                return NoLineSelected
            }
        }
    }

    /**
     * Authorized and NotAuthorized override this, and the data object NoLineSelected gets a
     * generated toString that returns its name.
     */
    override fun toString(): String {
        return ""
    }
}
