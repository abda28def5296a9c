/*
 * Holds a login account provider as a set of Android resource ids (logos, name, brand, title,
 * colors) plus a list of LoginLink entries, and passes it between components as a Parcelable. The
 * optional ids are nullable Ints. writeToParcel encodes them as a five-flag boolean array followed
 * by plain ints, with 0 in place of null. The private parcel constructor reads them in the same
 * order and restores null wherever a flag is false. LoginLink is a nested Parcelable, built
 * through its factories or from a parcel, and its interaction field holds an INTERACTION_
 * constant.
 */
package com.dalrera.android.services.account.ui.model

import org.slf4j.LoggerFactory
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ArrayRes
import androidx.annotation.ColorRes
import androidx.annotation.StringRes

class LoginAccountProvider : Parcelable {

    @StringRes val accountType: Int
    @StringRes val brandResId: Int
    val bigLogoResId: Int?
    val logoResId: Int?
    val nameResId: Int?
    var titleResId: Int? = null
        private set
    /**
     * Read-only from outside; both constructors fill this same list in place.
     */
    var loginLinkList: MutableList<LoginLink> = ArrayList()
        private set
    @ColorRes val buttonBackgroundColorResId: Int
    val dialogBackgroundColorResId: Int?

    constructor(@StringRes accountType: Int, bigLogoResId: Int?, logoResId: Int?, nameResId: Int?, @StringRes brandResId: Int, titleResId: Int?, loginLinkList: List<LoginLink>, @ColorRes buttonBackgroundColorResId: Int, dialogBackgroundColorResId: Int?) {
        this.accountType = accountType
        this.bigLogoResId = bigLogoResId
        this.logoResId = logoResId
        this.nameResId = nameResId
        this.brandResId = brandResId
        this.titleResId = titleResId
        // Copies the entries, so later changes to the caller's list do not reach this provider.
        this.loginLinkList.addAll(loginLinkList)
        this.buttonBackgroundColorResId = buttonBackgroundColorResId
        this.dialogBackgroundColorResId = dialogBackgroundColorResId
    }

    /**
     * Reads must follow exactly the order writeToParcel writes. loginLinkList is written last,
     * after the title id.
     */
    private constructor(parcel: Parcel) {
        accountType = parcel.readInt()
        // Tells which of the nullable ids were actually written
        val hasValuesArray = BooleanArray(5)
        parcel.readBooleanArray(hasValuesArray)

        val bigLogo = parcel.readInt()
        bigLogoResId = if (hasValuesArray[0]) bigLogo else null
        val logo = parcel.readInt()
        logoResId = if (hasValuesArray[1]) logo else null
        val name = parcel.readInt()
        nameResId = if (hasValuesArray[2]) name else null
        brandResId = parcel.readInt()
        buttonBackgroundColorResId = parcel.readInt()
        val colorRes = parcel.readInt()
        dialogBackgroundColorResId = if (hasValuesArray[3]) colorRes else null
        val titleRaw = parcel.readInt()
        titleResId = if (hasValuesArray[4]) titleRaw else null
        // Fills the list made by the field initializer, which is still empty at this point.
        parcel.readTypedList(loginLinkList, LoginLink.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(accountType)
        // Example: with only titleResId null, the flags are true, true, true, true, false and 0 is
        // written for the title, which the reader turns back into null.
        parcel.writeBooleanArray(booleanArrayOf(bigLogoResId != null, logoResId != null, nameResId != null, dialogBackgroundColorResId != null, titleResId != null))
        parcel.writeInt(bigLogoResId ?: 0)
        parcel.writeInt(logoResId ?: 0)
        parcel.writeInt(nameResId ?: 0)
        parcel.writeInt(brandResId)
        parcel.writeInt(buttonBackgroundColorResId)
        parcel.writeInt(dialogBackgroundColorResId ?: 0)
        parcel.writeInt(titleResId ?: 0)
        parcel.writeTypedList(loginLinkList)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return ""
    }

    companion object {

        private val LOGGER = LoggerFactory.getLogger(LoginAccountProvider::class.java)

        const val INTERACTION_HELP = 0
        const val INTERACTION_FORGOT_PASSWORD = 1
        const val INTERACTION_BROWSER = 2

        @JvmField
        val CREATOR: Parcelable.Creator<LoginAccountProvider> = object : Parcelable.Creator<LoginAccountProvider> {
            override fun createFromParcel(parcel: Parcel): LoginAccountProvider {
                return LoginAccountProvider(parcel)
            }

            override fun newArray(size: Int): Array<LoginAccountProvider?> {
                return arrayOfNulls(size)
            }
        }
    }

    open class LoginLink : Parcelable {

        @JvmField @StringRes val linkRes: Int
        @JvmField @ArrayRes val arrayTextRes: Int
        @JvmField @StringRes val urlRes: Int
        @JvmField val interaction: Int

        /**
         * Private, so instances come only from forgotPassword, help or the parcel constructor.
         */
        private constructor(interaction: Int, @StringRes linkRes: Int, @ArrayRes arrayTextRes: Int, @StringRes urlRes: Int) {
            this.interaction = interaction
            this.linkRes = linkRes
            this.arrayTextRes = arrayTextRes
            this.urlRes = urlRes
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(interaction)
            parcel.writeInt(linkRes)
            parcel.writeInt(arrayTextRes)
            parcel.writeInt(urlRes)
        }

        /**
         * Reads the four ints in the order writeToParcel writes them.
         */
        protected constructor(parcel: Parcel) {
            this.interaction = parcel.readInt()
            this.linkRes = parcel.readInt()
            this.arrayTextRes = parcel.readInt()
            this.urlRes = parcel.readInt()
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmStatic
            fun forgotPassword(@StringRes linkRes: Int): LoginLink {
                return LoginLink(INTERACTION_FORGOT_PASSWORD, linkRes, 0, 0)
            }

            @JvmStatic
            fun help(@StringRes linkRes: Int, @ArrayRes arrayTextRes: Int): LoginLink {
                return LoginLink(INTERACTION_HELP, linkRes, arrayTextRes, 0)
            }

            @JvmField
            val CREATOR: Parcelable.Creator<LoginLink> = object : Parcelable.Creator<LoginLink> {
                override fun createFromParcel(parcel: Parcel): LoginLink {
                    return LoginLink(parcel)
                }

                override fun newArray(size: Int): Array<LoginLink?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
