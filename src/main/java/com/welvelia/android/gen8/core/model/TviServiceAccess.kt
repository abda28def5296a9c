/*
 * Models an access result as a closed set of five parcelable cases: one case holds account data
 * with a selected line and the list of authorized lines, one holds account data with lines to
 * choose from, two carry a message, and one carries a restricted mode. Each case writes its own
 * fields and reads them back through its companion CREATOR in the same order, so changing a writer
 * without its reader shifts every later field. Lists travel as a count followed by that many
 * entries. Strings and enum names are read with !!, so a null read there throws.
 */
package com.welvelia.android.gen8.core.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.dalrera.android.tv.authent.model.AccountData
import com.dalrera.android.tv.authent.model.AccountLine

import accountsummary.AccountSummary
import summaryfactory.AccountSummaryFactory
import linelabel.AccountLineLabelFormatter

import restriction.RestrictedMode

sealed class TviServiceAccess: Parcelable {
    data class Authorized(
        val accountData: AccountData,
        val selectedAccountLine: AccountLine,
        val allAuthorizedAccountLines: List<AccountLine>
    ) : TviServiceAccess() {

        /**
         * Builds the label from the selected line together with accountData, so the label can
         * depend on both.
         */
        fun getSelectedLineLabel(context: Context) =
            selectedAccountLine.let { AccountLineLabelFormatter.format(it, context, accountData) }

        /**
         * Builds a fresh summary on each call from the same two inputs as the label.
         */
        fun getAccountSummary(): AccountSummary {
            return AccountSummaryFactory.create(selectedAccountLine, accountData)
        }

        /**
         * Naming the companion CREATOR exposes the static CREATOR field that Parcelable lookup
         * expects on this class.
         */
        companion object CREATOR: Parcelable.Creator<Authorized> {
            // list entries are passed through as read, null included
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): Authorized {
                // The read order must match writeToParcel: account data, selected line, count,
                // then each line. A null for either of the first two throws at the !!.
                val readAccountData = parcel.readParcelable<AccountData>(Authorized::class.java.classLoader)!!
                val readAccountLine = parcel.readParcelable<AccountLine>(Authorized::class.java.classLoader)!!
                // For a written count of 3, this loop performs three more parcelable reads; a
                // count of 0 yields an empty list.
                val netCount = parcel.readInt()
                val nets = ArrayList<AccountLine?>(netCount)
                for (i in 0 until netCount) {
                    nets.add(parcel.readParcelable(Authorized::class.java.classLoader))
                }
                return Authorized(readAccountData, readAccountLine, nets as List<AccountLine>)
            }

            override fun newArray(size: Int): Array<Authorized?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(accountData, flags)
            parcel.writeParcelable(selectedAccountLine, flags)
            // The size goes first so that createFromParcel knows how many entries follow; an empty
            // list writes only the 0.
            parcel.writeInt(allAuthorizedAccountLines.size)
            allAuthorizedAccountLines.forEach {
                parcel.writeParcelable(it, flags)
            }
        }
    }

    data class ShowSelectTviLineDialog(
        val accountData: AccountData,
        val accountLines: List<AccountLine>
    ) : TviServiceAccess() {

        companion object CREATOR : Parcelable.Creator<ShowSelectTviLineDialog> {
            // list entries are passed through as read, null included
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): ShowSelectTviLineDialog {
                // Reads the account data first, then the count, then that many lines, mirroring
                // writeToParcel below.
                val readAccountData = parcel.readParcelable<AccountData>(ShowSelectTviLineDialog::class.java.classLoader)!!
                val linesSize = parcel.readInt()
                val lines = ArrayList<AccountLine?>(linesSize)
                for (i in 0 until linesSize) {
                    lines.add(parcel.readParcelable(ShowSelectTviLineDialog::class.java.classLoader))
                }
                return ShowSelectTviLineDialog(readAccountData, lines as List<AccountLine>)
            }

            override fun newArray(size: Int): Array<ShowSelectTviLineDialog?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeParcelable(accountData, flags)
            parcel.writeInt(accountLines.size)
            accountLines.forEach {
                parcel.writeParcelable(it, flags)
            }
        }
    }

    data class Redirected(
        val message: String
    ) : TviServiceAccess() {
        companion object CREATOR : Parcelable.Creator<Redirected> {
            override fun createFromParcel(parcel: Parcel): Redirected {
                // readString returns null only if null was written; message is non-null, so
                // parcels written by this class pass the !!.
                return Redirected(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Redirected?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    data class Restricted(
        val restrictedMode: RestrictedMode
    ) : TviServiceAccess() {
        companion object CREATOR : Parcelable.Creator<Restricted> {
            override fun createFromParcel(parcel: Parcel): Restricted {
                // The enum travels by its name. valueOf throws IllegalArgumentException when the
                // name matches no RestrictedMode constant, for example if a constant is renamed
                // between writing and reading.
                return Restricted(RestrictedMode.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<Restricted?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(restrictedMode.name)
        }
    }

    data class NotAuthorized(val message: String) : TviServiceAccess() {
        companion object CREATOR : Parcelable.Creator<NotAuthorized> {
            override fun createFromParcel(parcel: Parcel): NotAuthorized {
                // Same read as in Redirected: one string, which must be non-null to pass the !!.
                return NotAuthorized(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<NotAuthorized?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(message)
        }
    }

    override fun toString(): String {
        return ""
    }
}
