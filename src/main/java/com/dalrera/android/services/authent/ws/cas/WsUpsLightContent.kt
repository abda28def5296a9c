package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName
import com.google.gson.annotations.Expose

/**
 * A modeled container for the content of a UPS light answer.
 *
 * @property civility Is the civility of the user.
 * @property firstName Is the first name of the user.
 * @property lastName Is the last name of the user.
 * @property fixLineList Is the list of fix lines.
 * @property mobileLineList Is the list of mobile lines.
 * @property loginList Is the list of login.
 * @property accountType Contains information about the type of account.
 */
data class WsUpsLightContent(
    @Expose @SerializedName("civilite") var civility: String? = null,
    @Expose @SerializedName("prenom") var firstName: String? = null,
    @Expose @SerializedName("nom") var lastName: String? = null,
    @Expose @SerializedName("idAsc") var idAsc: String? = null,
    @Expose @SerializedName("idOTT") var idOTT: String? = null,
    @Expose @SerializedName("lignesFixes") var fixLineList: List<WsUpsLightLineFix>? = null,
    @Expose @SerializedName("lignesMobiles") var mobileLineList: List<WsUpsLightLineMobile>? = null,
    @Expose @SerializedName("logins") var loginList: List<String>? = null,
    @SerializedName("dateConfirmationEmailDeSecours") val rescueEmailConfirmationDate: String? = null,
    @SerializedName("dateConfirmationMobileDeSecours") val rescueMobileConfirmationDate: String? = null,
    @SerializedName("emailDeSecours") val rescueEmail: String? = null,
    @SerializedName("telephoneMobileDeSecours") val rescueMobile: String? = null,
    @SerializedName("dateFinalisationCompte") val accountFinalizationDate: String? = null,
    @SerializedName("typeCompte") val accountType: String? = null
)
