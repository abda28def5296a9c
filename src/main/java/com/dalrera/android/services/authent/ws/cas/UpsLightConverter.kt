/*
 * Maps the profile web-service model into UpsLightContent: scalar fields are copied, fixed and
 * mobile line lists become redirection lines, three date strings are parsed with two patterns, and
 * the accountType text picks a client flavor. Bad input becomes null or a default value instead of
 * throwing.
 */
package com.dalrera.android.services.authent.ws.cas

import account2.ClientFlavor
import account2.RedirectionLine
import account2.UpsLightContent
import org.slf4j.LoggerFactory
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fallback pattern with milliseconds and a literal Z, parsed as UTC.
 */
private const val FORMAT_DATE_FULL = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"

/**
 * Tried first: a text month in Locale.US and a numeric zone offset.
 */
private const val FORMAT_DATE_UPS = "yyyy/MMM/dd HH:mm:ss Z"

/**
 * An exact, case-sensitive match selects VINCI; anything else, null included, gives LEGACY.
 */
private const val VINCI_ACCOUNT_TYPE_LABEL = "VINCI"

/**
 * A 0 followed by exactly 9 or 13 digits: 0123456789 matches, 123456789 does not.
 */
private val regex = Regex("^0(\\d{9}|\\d{13})$")

private val LOGGER = LoggerFactory.getLogger("UpsLightConverter")

/**
 * Convert list of WsUpsLightLineFix to list of ExtendedRedirectionLine.
 */
internal fun List<WsUpsLightLineFix>?.convertWsUpsLightLineFixList(): List<RedirectionLine.ExtendedRedirectionLine> {
    val lineFixList = mutableListOf<RedirectionLine.ExtendedRedirectionLine>()
    // A null list yields an empty list.
    this?.forEach { wsUpsLightLineFix ->
        lineFixList.add(wsUpsLightLineFix.toUpsLightLineFix())
    }
    return lineFixList
}

/**
 * Convert list of WsUpsLightLineMobile to list of SimpleRedirectionLine.
 */
internal fun List<WsUpsLightLineMobile>?.convertWsUpsLightLineMobileList(): List<RedirectionLine.SimpleRedirectionLine> {
    val lineMobileList = mutableListOf<RedirectionLine.SimpleRedirectionLine>()
    this?.forEach { wsUpsLightLineMobile ->
        lineMobileList.add(wsUpsLightLineMobile.toUpsLightLineMobile())
    }
    return lineMobileList
}

/**
 * Check the phone number and return true if isValid.
 */
internal fun String.isValidNumber(): Boolean {
    // The whole string must match, so spaces or a + prefix fail.
    return regex.matches(this)
}

private fun parseDate(date: String?): Date? {
    var parsedDate: Date? = null
    // Empty strings are treated like null.
    date?.takeIf { it.isNotEmpty() }?.let {
        try {
            // parse ignores trailing text; only a failure at the start falls back to the second
            // pattern.
            parsedDate = SimpleDateFormat(FORMAT_DATE_UPS, Locale.US).parse(it)
        } catch (e1: ParseException) {
            // If both patterns fail, the error is swallowed and null is returned.
            try {
                // The quoted 'Z' is a literal, so the formatter's zone is set to UTC explicitly.
                parsedDate = SimpleDateFormat(FORMAT_DATE_FULL, Locale.FRANCE)
                    .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(it)
            } catch (e2: ParseException) {
            }
        }
    }
    return parsedDate
}

/**
 * Extension which converts a [WsUpsLightContent] into [UpsLightContent].
 */
internal fun WsUpsLightContent.toUpsLightContent(): UpsLightContent {
    return UpsLightContent(
        civility = civility,
        lastName = lastName,
        firstName = firstName,
        idAsc = idAsc,
        idOTT = idOTT,
        fixLineList = fixLineList.convertWsUpsLightLineFixList(),
        mobileLineList = mobileLineList.convertWsUpsLightLineMobileList(),
        loginList = loginList,
        rescueMobileConfirmationDate = parseDate(rescueMobileConfirmationDate),
        rescueMobile = rescueMobile,
        rescueEmailConfirmationDate = parseDate(rescueEmailConfirmationDate),
        rescueEmail = rescueEmail,
        accountFinalizationDate = parseDate(accountFinalizationDate),
        accountType = if (accountType == VINCI_ACCOUNT_TYPE_LABEL) ClientFlavor.VINCI else ClientFlavor.LEGACY
    )
}

/**
 * Extension which converts a [WsUpsLightLineFix] into [RedirectionLine.ExtendedRedirectionLine].
 */
internal fun WsUpsLightLineFix.toUpsLightLineFix(): RedirectionLine.ExtendedRedirectionLine {
    // Positional arguments must follow the constructor order; an ndi that fails isValidNumber
    // becomes null, and a null numericable becomes false.
    return RedirectionLine.ExtendedRedirectionLine(
        profilPsw,
        joyaStatus,
        ndi?.takeIf { it.isValidNumber() },
        csuStatus,
        crmId,
        gamme,
        idNc,
        numericable ?: false,
        technoLine,
        pseudo
    )
}

/**
 * Extension which converts a [WsUpsLightLineMobile] into [RedirectionLine.SimpleRedirectionLine].
 */
internal fun WsUpsLightLineMobile.toUpsLightLineMobile(): RedirectionLine.SimpleRedirectionLine {
    // msisdn is passed through without the check applied to ndi.
    return RedirectionLine.SimpleRedirectionLine(
        profilPsw,
        joyaStatus,
        msisdn,
        csuStatus,
        segment,
        pseudo
    )
}
