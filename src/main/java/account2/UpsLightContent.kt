/*
 * Holds a customer's light profile, made up of identity fields, fix and mobile lines, logins,
 * rescue contacts with their confirmation dates, a finalization date and a ClientFlavor account
 * type. The three list properties are var, so they can be replaced after construction.
 */
package account2

import java.util.Date

/**
 * Model for UPS light content
 */
data class UpsLightContent(
    private val civility: String?,
    private val firstName: String?,
    private val lastName: String?,
    private val idAsc: String?,
    private val idOTT: String?,
    var fixLineList: List<RedirectionLine.ExtendedRedirectionLine>?,
    var mobileLineList: List<RedirectionLine.SimpleRedirectionLine>?,
    var loginList: List<String>?,
    private val rescueMobileConfirmationDate: Date?,
    private val rescueMobile: String?,
    private val rescueEmailConfirmationDate: Date?,
    private val rescueEmail: String?,
    val accountFinalizationDate: Date?,
    val accountType: ClientFlavor
) {

    companion object {
        private val logger = org.slf4j.LoggerFactory.getLogger(UpsLightContent::class.java)
    }
}
