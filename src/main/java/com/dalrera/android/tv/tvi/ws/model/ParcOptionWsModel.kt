/*
 * Holds one option record parsed from JSON by Gson, each field bound by @SerializedName to the key
 * of the same spelling. Every field is nullable, so a payload that lacks a key still yields an
 * instance with that field left null. isValid then checks whether the two required fields came
 * through before the record is used.
 */
package com.dalrera.android.tv.tvi.ws.model

import com.google.gson.annotations.SerializedName

/**
 * Dates such as beginDate, endDate and dateFinGel stay raw strings, with no parsing or format
 * check done here.
 */
data class ParcOptionWsModel (

    @SerializedName("code")
    val code : String?,

    @SerializedName("name")
    val name : String?,

    @SerializedName("description")
    val description : String?,

    @SerializedName("gestionnaire")
    val gestionnaire : String?,

    @SerializedName("contenuAdulte")
    val contenuAdulte : Boolean?,

    @SerializedName("codeArthius")
    val codeArthius : String?,

    @SerializedName("picUrl")
    val picUrl : String?,

    @SerializedName("logoUrl")
    val logoUrl : String?,

    @SerializedName("smallPicUrl")
    val smallPicUrl : String?,

    @SerializedName("bigPicUrl")
    val bigPicUrl : String?,

    @SerializedName("backgroundPicUrl")
    val backgroundPicUrl : String?,

    @SerializedName("giantPicUrl")
    val giantPicUrl : String?,

    @SerializedName("stickerUrl")
    val stickerUrl : String?,

    @SerializedName("commitmentLabel")
    val commitmentLabel : String?,

    @SerializedName("commitmentUrl")
    val commitmentUrl : String?,

    @SerializedName("activationUrl")
    val activationUrl : String?,

    @SerializedName("activationStatus")
    val activationStatus : String?,

    @SerializedName("status")
    val status : String?,

    @SerializedName("beginDate")
    val beginDate : String?,

    @SerializedName("endDate")
    val endDate : String?,

    @SerializedName("cancellationUrl")
    val cancellationUrl : String?,

    @SerializedName("dateFinGel")
    val dateFinGel : String?,

    @SerializedName("modifiable")
    val modifiable : Boolean?,

    @SerializedName("cancellable")
    val cancellable : Boolean?,

    @SerializedName("characteristic1")
    val characteristic1 : String?,

    @SerializedName("characteristic2")
    val characteristic2 : String?,

    @SerializedName("characteristic3")
    val characteristic3 : String?,

    @SerializedName("characteristic4")
    val characteristic4 : String?

) {

    /**
     * Returns true if the instance contains all mandatory fields
     */
    fun isValid(): Boolean {
        // Only code and name are required: a record with both but no URLs, flags or dates still
        // passes.
        if (code == null) return false;
        if (name == null) return false;

        // Reached only when both checks above have passed.
        return true
    }

}
