/*
 * Models the lines shared by Vinci as a sealed family of six line types. Each type can be decoded
 * through kotlinx serialization by its serial name and can be passed between Android components as
 * a Parcelable. Every subtype exposes a common identity through gaiaCustomerId, the raw operator
 * and status strings, a tv flag and an optional pseudo, and builds its own display text in
 * getUiLabel from resources in StringIds. Only the landline and mobile labels run the operator
 * through ProviderParser and the number through PhoneNumberFormatter. Each subtype writes its own
 * equals, hashCode and toString over all its constructor fields, and a writeToParcel whose field
 * order must match the positional reads in its nested Creator.
 */
package com.dalrera.android.tv.authent.model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import app.format.PhoneNumberFormatter
import app.status.Operator
import app.status.ProviderParser
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.config4.StringIds

/**
 * Line entity that is shared by Vinci.
 */
@Keep
@Serializable
sealed class VinciLine : Parcelable {

    /**
     * Identifier common to all line types. Each subtype backs it with its own primary id field
     * (siebelId, msisdn, procableId, nextTvId, omtId or ottId) instead of storing a separate
     * value, so it is never null and always agrees with that field.
     */
    abstract val gaiaCustomerId: String

    /**
     * Raw operator string as received. The landline and mobile labels show it only when
     * ProviderParser maps it to Operator.RED or Operator.SFR; any other value is left out of the
     * label.
     */
    abstract val operator: String

    /**
     * status and tv are carried through decoding, parceling, equality and toString, but no label
     * built in this file reads them.
     */
    abstract val status: String

    abstract val tv: Boolean

    /**
     * Optional text that VinciLandLine and VinciMobileLine append in parentheses to their labels
     * when it is not blank. The other four subtypes store and parcel it but ignore it when
     * labelling, and they default it to null so it may be left out when decoding.
     */
    abstract val pseudo: String?

    abstract fun getUiLabel(context: Context): String

    @Serializable
    @SerialName("landline")
    class VinciLandLine(@SerialName("siebel_id")
                        val siebelId: String,
                        override val operator: String,
                        override val status: String,
                        override val tv: Boolean,
                        override val pseudo: String?,
                        val ndi: String?,
                        @SerialName("activation_date")
                        val activationDate: Long?,
                        @SerialName("original_siebel_id")
                        val originalSiebelId: String?,
                        @SerialName("procable_id")
                        val procableId: String?,
                        val infrastructure: String?,
                        @SerialName("offer_type")
                        val offerType: String?,
                        @SerialName("login_radius")
                        val loginRadius: String?,
                        val idur: String?,
                        @SerialName("zip_code")
                        val zipCode: String?,
                        @SerialName("max_allowed_tv_apps")
                        val maxAllowedTvApps: Int?,
                        @SerialName("max_allowed_main_tv_apps")
                        val maxAllowedMainTvApps: Int?,
                        val npvr: Boolean) : VinciLine() {

        /**
         * Landlines are identified by siebelId. originalSiebelId and procableId are kept as
         * separate fields and are not used for identity here.
         */
        override val gaiaCustomerId: String
            get() = siebelId

        /**
         * Builds two parts and passes them as format arguments to StringIds.landLineLabel. The
         * left part comes from infrastructure and the recognised operator. The right part comes
         * from the formatted ndi, or siebelId when ndi is null, plus the pseudo. Example:
         * infrastructure "ADSL", an operator "op" that parses to RED, ndi null, siebelId "123" and
         * pseudo "Home" give the left part " ADSL op" and the right part "123 (Home)".
         */
        override fun getUiLabel(context: Context): String {
            // Compute infrastructure
            val infrastructure = this.infrastructure ?: ""
            // Compute operator
            val operator = when (ProviderParser.parseProvider(operator)) {
                Operator.RED -> this.operator
                Operator.SFR -> this.operator
                else -> ""
            }
            // Merge infra & operator
            var leftLine = if (operator.isBlank()) {
                infrastructure
            } else {
                (if (infrastructure.isBlank()) infrastructure else "$infrastructure ") + operator
            }
            // A non-blank left part gets one leading space before it is passed to the resource. An
            // empty part stays empty, so an absent infrastructure and operator add no stray space.
            if (leftLine.isNotBlank()) {
                leftLine = " $leftLine"
            }

            // Compute ndi
            var rightLine = ndi?.let {
                PhoneNumberFormatter.formatNumber(it)
            } ?: siebelId
            // Get pseudo
            pseudo?.let { pseudo ->
                if (pseudo.isNotBlank()) {
                    // Add pseudo
                    rightLine = if (rightLine.isNotBlank()) {
                        "$rightLine "
                    } else {
                        // When the number part is blank, the pseudo is appended with no separator,
                        // so the right part is just "(Home)".
                        rightLine
                    } + "($pseudo)"
                }
            }

            // getString formats leftLine and rightLine into the resource as its first and second
            // arguments.
            return context.getString(StringIds.landLineLabel, leftLine, rightLine)
        }

        /**
         * Nothing in this parcel is a file descriptor, so the content flags are 0. The other line
         * types return 0 for the same reason.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Compares every constructor field. Two landlines with the same siebelId but any other
         * differing attribute are therefore unequal. Because the class is final, the !is check
         * rejects every type but VinciLandLine. Any field added here must also go into hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VinciLandLine) return false

            if (siebelId != other.siebelId) return false
            if (operator != other.operator) return false
            if (status != other.status) return false
            if (tv != other.tv) return false
            if (pseudo != other.pseudo) return false
            if (ndi != other.ndi) return false
            if (activationDate != other.activationDate) return false
            if (originalSiebelId != other.originalSiebelId) return false
            if (procableId != other.procableId) return false
            if (infrastructure != other.infrastructure) return false
            if (offerType != other.offerType) return false
            if (loginRadius != other.loginRadius) return false
            if (idur != other.idur) return false
            if (zipCode != other.zipCode) return false
            if (maxAllowedTvApps != other.maxAllowedTvApps) return false
            if (maxAllowedMainTvApps != other.maxAllowedMainTvApps) return false
            if (npvr != other.npvr) return false

            return true
        }

        /**
         * Folds the same fields that equals checks, using the usual multiplier of 31 and 0 for
         * null. Int overflow simply wraps, which does not affect hashing.
         */
        override fun hashCode(): Int {
            var result = siebelId.hashCode()
            result = 31 * result + operator.hashCode()
            result = 31 * result + status.hashCode()
            result = 31 * result + tv.hashCode()
            result = 31 * result + (pseudo?.hashCode() ?: 0)
            result = 31 * result + (ndi?.hashCode() ?: 0)
            result = 31 * result + (activationDate?.hashCode() ?: 0)
            result = 31 * result + (originalSiebelId?.hashCode() ?: 0)
            result = 31 * result + (procableId?.hashCode() ?: 0)
            result = 31 * result + (infrastructure?.hashCode() ?: 0)
            result = 31 * result + (offerType?.hashCode() ?: 0)
            result = 31 * result + (loginRadius?.hashCode() ?: 0)
            result = 31 * result + (idur?.hashCode() ?: 0)
            result = 31 * result + (zipCode?.hashCode() ?: 0)
            result = 31 * result + (maxAllowedTvApps?.hashCode() ?: 0)
            result = 31 * result + (maxAllowedMainTvApps?.hashCode() ?: 0)
            result = 31 * result + npvr.hashCode()
            return result
        }

        override fun toString(): String {
            return "VinciLandLine(siebelId=$siebelId, operator=$operator, status=$status, tv=$tv, pseudo=$pseudo, ndi=$ndi, activationDate=$activationDate, originalSiebelId=$originalSiebelId, procableId=$procableId, infrastructure=$infrastructure, offerType=$offerType, loginRadius=$loginRadius, idur=$idur, zipCode=$zipCode, maxAllowedTvApps=$maxAllowedTvApps, maxAllowedMainTvApps=$maxAllowedMainTvApps, npvr=$npvr)"
        }

        /**
         * Writes the fields in constructor order, with booleans as 1 or 0. LandLineCreator reads
         * them back by position, so any change to order, type or count here must be mirrored
         * there, or every later value is misread.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(siebelId)
            dest.writeString(operator)
            dest.writeString(status)
            dest.writeInt(if (tv) 1 else 0)
            dest.writeString(pseudo)
            dest.writeString(ndi)
            // Each nullable number is written as a 0/1 presence flag, followed by the value only
            // when the flag is 1. The reader checks the flag before deciding whether to consume
            // the value.
            if (activationDate == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeLong(activationDate)
            }
            dest.writeString(originalSiebelId)
            dest.writeString(procableId)
            dest.writeString(infrastructure)
            dest.writeString(offerType)
            dest.writeString(loginRadius)
            dest.writeString(idur)
            dest.writeString(zipCode)
            // Both max-allowed counts use the same flag-then-value pattern and are read back in
            // this order, tv apps before main tv apps.
            if (maxAllowedTvApps == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(maxAllowedTvApps)
            }
            if (maxAllowedMainTvApps == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(maxAllowedMainTvApps)
            }
            dest.writeInt(if (npvr) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VinciLandLine> = LandLineCreator()
        }

        class LandLineCreator : Parcelable.Creator<VinciLandLine> {
            /**
             * Arguments follow writeToParcel exactly. The !! on the first three strings throws a
             * NullPointerException if the parcel holds null there. Each flag read decides whether
             * the following long or int is consumed or null is passed.
             */
            override fun createFromParcel(parcel: Parcel): VinciLandLine {
                return VinciLandLine(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readLong(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        if (parcel.readInt() == 0) null else parcel.readInt(),
                        parcel.readInt() != 0)
            }

            /**
             * Required by Parcelable.Creator to build typed arrays. Every slot starts as null.
             */
            override fun newArray(size: Int): Array<VinciLandLine?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Mobile line decoded under "mobile_line" and keyed by msisdn. Its label shows the recognised
     * operator and the formatted number, plus the pseudo when one is set.
     */
    @Serializable
    @SerialName("mobile_line")
    class VinciMobileLine(val msisdn: String,
                          override val operator: String,
                          override val status: String,
                          override val tv: Boolean,
                          override val pseudo: String?,
                          @SerialName("activation_date")
                          val activationDate: Long?) : VinciLine() {

        /**
         * msisdn doubles as gaiaCustomerId, so the identity is the same raw value that getUiLabel
         * formats for display.
         */
        override val gaiaCustomerId: String
            get() = msisdn

        /**
         * Unlike the landline label, this one has no infrastructure part, and the space is
         * attached to the operator itself. Example: an operator "op" that parses to SFR with
         * pseudo "Work" gives the arguments " op" and "<formatted msisdn> (Work)". An operator
         * that is not recognised gives an empty first argument.
         */
        override fun getUiLabel(context: Context): String {
            // Compute operator
            val operator = when (ProviderParser.parseProvider(operator)) {
                Operator.RED -> " " + this.operator
                Operator.SFR -> " " + this.operator
                else -> ""
            }
            // Compute msisdn
            var msisdn = PhoneNumberFormatter.formatNumber(msisdn)
            // Get pseudo
            pseudo?.let { pseudo ->
                if (pseudo.isNotBlank()) {
                    // Add pseudo
                    msisdn = if (msisdn.isNotBlank()) {
                        "$msisdn "
                    } else {
                        // If formatting yields a blank string, only "(pseudo)" remains, with no
                        // leading space.
                        msisdn
                    } + "($pseudo)"
                }
            }

            // The operator part and the number part become the first and second format arguments
            // of StringIds.mobileLineLabel.
            return context.getString(StringIds.mobileLineLabel, operator, msisdn)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VinciMobileLine) return false

            if (msisdn != other.msisdn) return false
            if (operator != other.operator) return false
            if (status != other.status) return false
            if (tv != other.tv) return false
            if (pseudo != other.pseudo) return false
            if (activationDate != other.activationDate) return false

            return true
        }

        override fun hashCode(): Int {
            var result = msisdn.hashCode()
            result = 31 * result + operator.hashCode()
            result = 31 * result + status.hashCode()
            result = 31 * result + tv.hashCode()
            result = 31 * result + (pseudo?.hashCode() ?: 0)
            result = 31 * result + (activationDate?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "VinciMobileLine(msisdn=$msisdn, operator=$operator, status=$status, tv=$tv, pseudo=$pseudo, activationDate=$activationDate)"
        }

        /**
         * Parcel layout: msisdn, operator, status, the tv flag, pseudo, then activationDate as a
         * presence flag plus a long. MobileLineCreator must read in this same order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(msisdn)
            dest.writeString(operator)
            dest.writeString(status)
            dest.writeInt(if (tv) 1 else 0)
            dest.writeString(pseudo)
            if (activationDate == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeLong(activationDate)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VinciMobileLine> = MobileLineCreator()
        }

        class MobileLineCreator : Parcelable.Creator<VinciMobileLine> {
            /**
             * The three !! reads throw if a null was written for a non-null field. The final flag
             * chooses between null and reading the long.
             */
            override fun createFromParcel(parcel: Parcel): VinciMobileLine {
                return VinciMobileLine(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString(),
                        if (parcel.readInt() == 0) null else parcel.readLong())
            }

            override fun newArray(size: Int): Array<VinciMobileLine?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Landline variant decoded under "nc_landline" and keyed by procableId instead of siebelId. It
     * has no ndi, no activation date and no TV-app limits, and its pseudo defaults to null.
     */
    @Serializable
    @SerialName("nc_landline")
    class VinciNcLandLine(@SerialName("procable_id")
                          val procableId: String,
                          override val operator: String,
                          override val status: String,
                          override val tv: Boolean,
                          override val pseudo: String? = null,
                          val infrastructure: String?,
                          @SerialName("offer_type")
                          val offerType: String?,
                          @SerialName("login_radius")
                          val loginRadius: String?,
                          val idur: String?,
                          @SerialName("zip_code")
                          val zipCode: String?) : VinciLine() {

        override val gaiaCustomerId: String
            get() = procableId

        /**
         * Labels the line with procableId only. Operator, infrastructure and pseudo do not appear.
         */
        override fun getUiLabel(context: Context): String {
            return context.getString(StringIds.ncLandLineLabel, procableId)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VinciNcLandLine) return false

            if (procableId != other.procableId) return false
            if (operator != other.operator) return false
            if (status != other.status) return false
            if (tv != other.tv) return false
            if (pseudo != other.pseudo) return false
            if (infrastructure != other.infrastructure) return false
            if (offerType != other.offerType) return false
            if (loginRadius != other.loginRadius) return false
            if (idur != other.idur) return false
            if (zipCode != other.zipCode) return false

            return true
        }

        override fun hashCode(): Int {
            var result = procableId.hashCode()
            result = 31 * result + operator.hashCode()
            result = 31 * result + status.hashCode()
            result = 31 * result + tv.hashCode()
            result = 31 * result + (pseudo?.hashCode() ?: 0)
            result = 31 * result + (infrastructure?.hashCode() ?: 0)
            result = 31 * result + (offerType?.hashCode() ?: 0)
            result = 31 * result + (loginRadius?.hashCode() ?: 0)
            result = 31 * result + (idur?.hashCode() ?: 0)
            result = 31 * result + (zipCode?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "VinciNcLandLine(procableId=$procableId, operator=$operator, status=$status, tv=$tv, pseudo=$pseudo, infrastructure=$infrastructure, offerType=$offerType, loginRadius=$loginRadius, idur=$idur, zipCode=$zipCode)"
        }

        /**
         * After the tv flag, every value is a string, and nullable ones are written directly as
         * possibly-null strings. NcLandLineCreator must read the same ten values in this order.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(procableId)
            dest.writeString(operator)
            dest.writeString(status)
            dest.writeInt(if (tv) 1 else 0)
            dest.writeString(pseudo)
            dest.writeString(infrastructure)
            dest.writeString(offerType)
            dest.writeString(loginRadius)
            dest.writeString(idur)
            dest.writeString(zipCode)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VinciNcLandLine> = NcLandLineCreator()
        }

        class NcLandLineCreator : Parcelable.Creator<VinciNcLandLine> {
            /**
             * Arguments are matched to the constructor by position, so pseudo is read fifth even
             * though it has a default in the declaration.
             */
            override fun createFromParcel(parcel: Parcel): VinciNcLandLine {
                return VinciNcLandLine(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString())
            }

            override fun newArray(size: Int): Array<VinciNcLandLine?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Line decoded under "next_tv_line", keyed by nextTvId and labelled by its non-null login.
     */
    @Serializable
    @SerialName("next_tv_line")
    class VinciNextTvLine(@SerialName("nexttv_id")
                          val nextTvId: String,
                          override val operator: String,
                          override val status: String,
                          override val tv: Boolean,
                          override val pseudo: String? = null,
                          val login: String) : VinciLine() {

        override val gaiaCustomerId: String
            get() = nextTvId

        /**
         * Only login is formatted into StringIds.nextTvLineLabel; nextTvId does not appear in the
         * label.
         */
        override fun getUiLabel(context: Context): String {
            return context.getString(StringIds.nextTvLineLabel, login)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VinciNextTvLine) return false

            if (nextTvId != other.nextTvId) return false
            if (operator != other.operator) return false
            if (status != other.status) return false
            if (tv != other.tv) return false
            if (pseudo != other.pseudo) return false
            if (login != other.login) return false

            return true
        }

        override fun hashCode(): Int {
            var result = nextTvId.hashCode()
            result = 31 * result + operator.hashCode()
            result = 31 * result + status.hashCode()
            result = 31 * result + tv.hashCode()
            result = 31 * result + (pseudo?.hashCode() ?: 0)
            result = 31 * result + login.hashCode()
            return result
        }

        override fun toString(): String {
            return "VinciNextTvLine(nextTvId=$nextTvId, operator=$operator, status=$status, tv=$tv, pseudo=$pseudo, login=$login)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(nextTvId)
            dest.writeString(operator)
            dest.writeString(status)
            dest.writeInt(if (tv) 1 else 0)
            dest.writeString(pseudo)
            dest.writeString(login)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VinciNextTvLine> = NextTvLineCreator()
        }

        class NextTvLineCreator : Parcelable.Creator<VinciNextTvLine> {
            /**
             * login is written last and read back with !!, so a parcel that holds null there makes
             * createFromParcel throw.
             */
            override fun createFromParcel(parcel: Parcel): VinciNextTvLine {
                return VinciNextTvLine(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<VinciNextTvLine?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Smallest line type, decoded under "omt_line". It holds only the shared fields plus omtId,
     * which serves as both its identifier and its label argument.
     */
    @Serializable
    @SerialName("omt_line")
    class VinciOmtLine(@SerialName("omt_id")
                       val omtId: String,
                       override val operator: String,
                       override val status: String,
                       override val tv: Boolean,
                       override val pseudo: String? = null) : VinciLine() {

        override val gaiaCustomerId: String
            get() = omtId

        override fun getUiLabel(context: Context): String {
            return context.getString(StringIds.omtLineLabel, omtId)
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VinciOmtLine) return false

            if (omtId != other.omtId) return false
            if (operator != other.operator) return false
            if (status != other.status) return false
            if (tv != other.tv) return false
            if (pseudo != other.pseudo) return false

            return true
        }

        override fun hashCode(): Int {
            var result = omtId.hashCode()
            result = 31 * result + operator.hashCode()
            result = 31 * result + status.hashCode()
            result = 31 * result + tv.hashCode()
            result = 31 * result + (pseudo?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "VinciOmtLine(omtId=$omtId, operator=$operator, status=$status, tv=$tv, pseudo=$pseudo)"
        }

        /**
         * Writes five values in constructor order, and OmtLineCreator reads them back the same
         * way. pseudo is the only one of them that may be null.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(omtId)
            dest.writeString(operator)
            dest.writeString(status)
            dest.writeInt(if (tv) 1 else 0)
            dest.writeString(pseudo)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VinciOmtLine> = OmtLineCreator()
        }

        class OmtLineCreator : Parcelable.Creator<VinciOmtLine> {
            override fun createFromParcel(parcel: Parcel): VinciOmtLine {
                return VinciOmtLine(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<VinciOmtLine?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * Line decoded under "ott_line", keyed by ottId and labelled by its non-null login.
     */
    @Serializable
    @SerialName("ott_line")
    class VinciOttLine(@SerialName("ott_id")
                       val ottId: String,
                       override val operator: String,
                       override val status: String,
                       override val tv: Boolean,
                       override val pseudo: String? = null,
                       val login: String) : VinciLine() {

        override val gaiaCustomerId: String
            get() = ottId

        /**
         * Unlike the other types, this label is not built with a format call. The resource text is
         * fetched without arguments and the login is appended after one space. Example: resource
         * text "L" and login "abc" give "L abc".
         */
        override fun getUiLabel(context: Context): String {
            return "${context.getString(StringIds.ottLineLabel)} $login"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is VinciOttLine) return false

            if (ottId != other.ottId) return false
            if (operator != other.operator) return false
            if (status != other.status) return false
            if (tv != other.tv) return false
            if (pseudo != other.pseudo) return false
            if (login != other.login) return false

            return true
        }

        override fun hashCode(): Int {
            var result = ottId.hashCode()
            result = 31 * result + operator.hashCode()
            result = 31 * result + status.hashCode()
            result = 31 * result + tv.hashCode()
            result = 31 * result + (pseudo?.hashCode() ?: 0)
            result = 31 * result + login.hashCode()
            return result
        }

        override fun toString(): String {
            return "VinciOttLine(ottId=$ottId, operator=$operator, status=$status, tv=$tv, pseudo=$pseudo, login=$login)"
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(ottId)
            dest.writeString(operator)
            dest.writeString(status)
            dest.writeInt(if (tv) 1 else 0)
            dest.writeString(pseudo)
            dest.writeString(login)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<VinciOttLine> = OttLineCreator()
        }

        class OttLineCreator : Parcelable.Creator<VinciOttLine> {
            /**
             * Mirrors writeToParcel. ottId, operator, status and login must be non-null, and !!
             * throws if any of them was parcelled as null.
             */
            override fun createFromParcel(parcel: Parcel): VinciOttLine {
                return VinciOttLine(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readString(),
                        parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<VinciOttLine?> {
                return arrayOfNulls(size)
            }
        }
    }
}
