package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName as JsonName

/**
 * Every field is nullable, so a response missing any key still maps to an instance with null in
 * that field. isValid reports whether the required fields arrived.
 */
data class ParcOptionWsModel (

    @JsonName("code")
    val code : String?,

    @JsonName("name")
    val name : String?,

    @JsonName("description")
    val description : String?,

    @JsonName("gestionnaire")
    val gestionnaire : String?,

    @JsonName("contenuAdulte")
    val contenuAdulte : Boolean?,

    @JsonName("codeArthius")
    val codeArthius : String?,

    @JsonName("picUrl")
    val picUrl : String?,

    @JsonName("logoUrl")
    val logoUrl : String?,

    @JsonName("smallPicUrl")
    val smallPicUrl : String?,

    @JsonName("bigPicUrl")
    val bigPicUrl : String?,

    @JsonName("backgroundPicUrl")
    val backgroundPicUrl : String?,

    @JsonName("giantPicUrl")
    val giantPicUrl : String?,

    @JsonName("stickerUrl")
    val stickerUrl : String?,

    @JsonName("commitmentLabel")
    val commitmentLabel : String?,

    @JsonName("commitmentUrl")
    val commitmentUrl : String?,

    @JsonName("activationUrl")
    val activationUrl : String?,

    @JsonName("activationStatus")
    val activationStatus : String?,

    @JsonName("status")
    val status : String?,

    @JsonName("beginDate")
    val beginDate : String?,

    @JsonName("endDate")
    val endDate : String?,

    @JsonName("cancellationUrl")
    val cancellationUrl : String?,

    @JsonName("dateFinGel")
    val dateFinGel : String?,

    @JsonName("modifiable")
    val modifiable : Boolean?,

    @JsonName("cancellable")
    val cancellable : Boolean?,

    @JsonName("characteristic1")
    val characteristic1 : String?,

    @JsonName("characteristic2")
    val characteristic2 : String?,

    @JsonName("characteristic3")
    val characteristic3 : String?,

    @JsonName("characteristic4")
    val characteristic4 : String?

) {

    /**
     * Returns true if the instance contains all mandatory fields
     */
    fun isValid(): Boolean {
        // Only code and name are required. All other fields, including the Boolean flags, may stay
        // null and are not given defaults here.
        if (code == null) return false;
        if (name == null) return false;

        return true
    }

}
