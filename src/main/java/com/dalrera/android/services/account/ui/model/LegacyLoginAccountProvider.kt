/*
 * Holds the resource ids that describe a login account provider: account type, logos, name, brand,
 * colours and title. An instance is only built from a Parcel through CREATOR. writeToParcel writes
 * its fields in exactly the order the init block reads them back. Each nullable id travels as one
 * entry of a leading five-flag boolean array plus a fixed int slot, so both sides must change
 * together. Nested LoginLink parcels its four ints the same way.
 */
package com.dalrera.android.services.account.ui.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ArrayRes
import androidx.annotation.StringRes
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * The private constructor means instances come only from CREATOR.createFromParcel.
 */
class LegacyLoginAccountProvider private constructor(`in`: Parcel) : Parcelable {

    private var loginLinkList: MutableList<LoginLink> = ArrayList()

    @StringRes
    private val accountType: Int

    private val bigLogoResId: Int?
    private val logoResId: Int?
    private val nameResId: Int?
    @StringRes
    private val brandResId: Int

    /**
     * Non-null, so it is written and read directly, with no presence flag.
     */
    private val buttonBackgroundColorResId: Int
    private val dialogBackgroundColorResId: Int?
    private var titleResId: Int? = null

    init {
        // The first int in the parcel, matching the first writeInt in writeToParcel.
        accountType = `in`.readInt()
        // Flags telling which nullable ids were present; every id slot is always written, 0 when absent
        val nullity = BooleanArray(5)
        // Parcel.readBooleanArray throws if the written array length differs from 5, so the flag
        // count must match the booleanArrayOf in writeToParcel.
        `in`.readBooleanArray(nullity)
        val readBigLogoResId = `in`.readInt()
        // For example, a null bigLogoResId was written as flag false and slot 0, so it is read
        // back as null. A present id of 0 has flag true and is read back as 0.
        bigLogoResId = if (nullity[0]) readBigLogoResId else null
        val readLogoResId = `in`.readInt()
        logoResId = if (nullity[1]) readLogoResId else null
        val readNameResId = `in`.readInt()
        nameResId = if (nullity[2]) readNameResId else null
        // brandResId has no flag and is read unconditionally. It sits between the name slot and
        // the button colour slot, as in writeToParcel.
        brandResId = `in`.readInt()
        buttonBackgroundColorResId = `in`.readInt()
        val readDialogBackgroundColorResId = `in`.readInt()
        dialogBackgroundColorResId = if (nullity[3]) readDialogBackgroundColorResId else null
        val readTitleResId = `in`.readInt()
        titleResId = if (nullity[4]) readTitleResId else null
    }

    companion object {
        const val INTERACTION_HELP = 0

        const val INTERACTION_FORGOT_PASSWORD = 1

        const val INTERACTION_BROWSER = 2

        @JvmField
        val CREATOR: Parcelable.Creator<LegacyLoginAccountProvider> = object : Parcelable.Creator<LegacyLoginAccountProvider> {
            override fun createFromParcel(`in`: Parcel): LegacyLoginAccountProvider {
                return LegacyLoginAccountProvider(`in`)
            }

            override fun newArray(size: Int): Array<LegacyLoginAccountProvider?> {
                return arrayOfNulls(size)
            }
        }

        private val LOGGER: Logger = LoggerFactory.getLogger(LegacyLoginAccountProvider::class.java)
    }

    override fun toString(): String {
        return ""
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(accountType)
        out.writeBooleanArray(
            booleanArrayOf(
                bigLogoResId != null,
                logoResId != null,
                nameResId != null,
                dialogBackgroundColorResId != null,
                titleResId != null
            )
        )
        // Null ids are written as 0 so that every slot keeps a fixed position. The flags array
        // tells the reader which zeros mean absent.
        out.writeInt(bigLogoResId ?: 0)
        out.writeInt(logoResId ?: 0)
        out.writeInt(nameResId ?: 0)
        out.writeInt(brandResId)
        out.writeInt(buttonBackgroundColorResId)
        out.writeInt(dialogBackgroundColorResId ?: 0)
        out.writeInt(titleResId ?: 0)
    }

    /**
     * 0 means the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    open class LoginLink : Parcelable {
        @JvmField
        val interaction: Int

        @JvmField
        @StringRes
        val linkRes: Int

        @JvmField
        @ArrayRes
        val arrayTextRes: Int

        @JvmField
        @StringRes
        val urlRes: Int

        /**
         * Reads the four ints in the same order as writeToParcel: interaction, linkRes,
         * arrayTextRes, urlRes.
         */
        protected constructor(`in`: Parcel) {
            interaction = `in`.readInt()
            linkRes = `in`.readInt()
            arrayTextRes = `in`.readInt()
            urlRes = `in`.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(interaction)
            dest.writeInt(linkRes)
            dest.writeInt(arrayTextRes)
            dest.writeInt(urlRes)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LoginLink> = object : Parcelable.Creator<LoginLink> {
                override fun createFromParcel(source: Parcel): LoginLink {
                    return LoginLink(source)
                }

                override fun newArray(size: Int): Array<LoginLink?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
