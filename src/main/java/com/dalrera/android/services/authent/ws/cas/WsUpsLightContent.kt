package com.dalrera.android.services.authent.ws.cas

import com.google.gson.annotations.SerializedName as JsonName
import com.google.gson.annotations.Expose as ModelField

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
    @ModelField @JsonName("civilite") var civility: String? = null,
    @ModelField @JsonName("prenom") var firstName: String? = null,
    @ModelField @JsonName("nom") var lastName: String? = null,
    @ModelField @JsonName("idAsc") var idAsc: String? = null,
    @ModelField @JsonName("idOTT") var idOTT: String? = null,
    @ModelField @JsonName("lignesFixes") var fixLineList: List<WsUpsLightLineFix>? = null,
    @ModelField @JsonName("lignesMobiles") var mobileLineList: List<WsUpsLightLineMobile>? = null,
    @ModelField @JsonName("logins") var loginList: List<String>? = null,
    @JsonName("dateConfirmationEmailDeSecours") val rescueEmailConfirmationDate: String? = null,
    @JsonName("dateConfirmationMobileDeSecours") val rescueMobileConfirmationDate: String? = null,
    @JsonName("emailDeSecours") val rescueEmail: String? = null,
    @JsonName("telephoneMobileDeSecours") val rescueMobile: String? = null,
    @JsonName("dateFinalisationCompte") val accountFinalizationDate: String? = null,
    @JsonName("typeCompte") val accountType: String? = null
)
