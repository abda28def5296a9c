/*
 * Converts stored entities into the authentication model. convertAccountTypes turns the fixed-line
 * entries of a UpsLightContent into landline entities tied to a login. toVinciLines maps each
 * stored line entity to the VinciLine subtype named by its type string, and gives each landline an
 * ndi looked up by siebelId among those landline entities. toVinciUserProfiles wraps the resulting
 * lines with the profile's identifiers. An entry that lacks a required field is dropped rather
 * than failing the whole conversion.
 */
package auth.vinci

import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.authent.model.VinciLine.VinciLandLine
import com.dalrera.android.tv.authent.model.VinciLine.VinciMobileLine
import com.dalrera.android.tv.authent.model.VinciLine.VinciNcLandLine
import com.dalrera.android.tv.authent.model.VinciLine.VinciNextTvLine
import com.dalrera.android.tv.authent.model.VinciLine.VinciOmtLine
import com.dalrera.android.tv.authent.model.VinciLine.VinciOttLine
import com.dalrera.android.tv.authent.model.VinciUserProfiles
import app.diagnostics.AnalyticsLogger
import account2.UpsLightContent
import app.store.entity.VinciLineEntity
import com.dalrera.android.tv.authent.model.LineType
import app.store.entity.VinciUpsLandlineEntity
import app.store.entity.VinciUserProfilesEntity
import org.slf4j.LoggerFactory
import auth.result.AuthentCallback

private val LOG = LoggerFactory.getLogger("VinciEntityConverters")

/**
 * A null fixLineList gives an empty list. Each kept entry needs a non-blank altCode, which becomes
 * siebelId, and a non-blank mainCode, which becomes ndi.
 */
fun UpsLightContent.convertAccountTypes(
        login: String
): List<VinciUpsLandlineEntity> {
    return fixLineList?.mapNotNull {
        // A blank or null value makes takeIf yield null, and the elvis then returns null from the
        // mapNotNull lambda. For example, an entry with altCode "" is skipped while later entries
        // are still converted.
        val siebelId = it.altCode.takeIf { v -> !v.isNullOrBlank() } ?: return@mapNotNull null
        val ndi = it.mainCode.takeIf { v -> !v.isNullOrBlank() } ?: return@mapNotNull null
        VinciUpsLandlineEntity(
                siebelId = siebelId,
                login = login,
                ndi = ndi
        )
    } ?: emptyList()
}

/**
 * Keeps the input order. A type string that matches no branch maps to null and is dropped. Every
 * branch requires a non-blank identifier, operator and status, and treats a null tv as false.
 */
fun List<VinciLineEntity>.toVinciLines(
        callback: AuthentCallback,
        upsLandlines: List<VinciUpsLandlineEntity>?,
        login: String
): List<VinciLine> {
    return mapNotNull {
        when (it.type) {
            // A landline is keyed by siebelId, and only this branch looks up an ndi. If
            // upsLandlines is null, ndi is null and no warning is logged.
            LineType.Landline.value -> VinciLandLine(
                    siebelId = it.siebelId.takeIf { v -> !v.isNullOrBlank() } ?: return@mapNotNull null,
                    operator = it.operator.takeIf { o -> !o.isNullOrBlank() } ?: return@mapNotNull null,
                    status = it.status.takeIf { s -> !s.isNullOrBlank() } ?: return@mapNotNull null,
                    tv = it.tv ?: false,
                    pseudo = it.pseudo,
                    ndi = upsLandlines
                            ?.filter { ups ->
                                ups.siebelId == it.siebelId
                            }
                            ?.let { filtered ->
                                when (filtered.size) {
                                    // No landline entity shares this siebelId, so the line is kept
                                    // with a null ndi and a missing_ndi warning event is logged.
                                    0 -> {
                                        AnalyticsLogger.logTypedEvent(callback.getAuthInstance(), "warning", callback.tag, "missing_ndi")
                                        null
                                    }
                                    // Exactly one match gives an unambiguous ndi.
                                    1 -> {
                                        filtered.single().ndi
                                    }
                                    else -> {
                                        // Two or more entities share the siebelId, for example
                                        // after duplicate saves. The ndi is left null rather than
                                        // picking one, and too_many_ndi is logged.
                                        AnalyticsLogger.logTypedEvent(callback.getAuthInstance(), "warning", callback.tag, "too_many_ndi")
                                        null
                                    }
                                }
                            },
                    activationDate = it.activationDate,
                    originalSiebelId = it.originalSiebelId,
                    procableId = it.procableId,
                    infrastructure = it.infrastructure,
                    offerType = it.offerType,
                    loginRadius = it.loginRadius,
                    idur = it.idur,
                    zipCode = it.zipCode,
                    maxAllowedTvApps = it.maxAllowedTvApps,
                    maxAllowedMainTvApps = it.maxAllowedMainTvApps,
                    npvr = it.npvr

            )
            // An NC landline is keyed by procableId and gets no ndi lookup, even though it carries
            // infrastructure and zip code data.
            LineType.NCLandline.value -> VinciNcLandLine(
                    procableId = it.procableId.takeIf { v -> !v.isNullOrBlank() } ?: return@mapNotNull null,
                    operator = it.operator.takeIf { o -> !o.isNullOrBlank() } ?: return@mapNotNull null,
                    status = it.status.takeIf { s -> !s.isNullOrBlank() } ?: return@mapNotNull null,
                    tv = it.tv ?: false,
                    infrastructure = it.infrastructure,
                    offerType = it.offerType,
                    loginRadius = it.loginRadius,
                    idur = it.idur,
                    zipCode = it.zipCode
            )
            // A mobile line is keyed by msisdn and keeps pseudo and activationDate but no
            // infrastructure fields.
            LineType.Mobile.value -> VinciMobileLine(
                    msisdn = it.msisdn.takeIf { v -> !v.isNullOrBlank() } ?: return@mapNotNull null,
                    operator = it.operator.takeIf { o -> !o.isNullOrBlank() } ?: return@mapNotNull null,
                    status = it.status.takeIf { s -> !s.isNullOrBlank() } ?: return@mapNotNull null,
                    tv = it.tv ?: false,
                    pseudo = it.pseudo,
                    activationDate = it.activationDate
            )
            // OTT lines take login from the function argument, not from the entity. The NEXTTV
            // branch does the same.
            LineType.OTT.value -> VinciOttLine(
                    ottId = it.ottId.takeIf { v -> !v.isNullOrBlank() } ?: return@mapNotNull null,
                    operator = it.operator.takeIf { o -> !o.isNullOrBlank() } ?: return@mapNotNull null,
                    status = it.status.takeIf { s -> !s.isNullOrBlank() } ?: return@mapNotNull null,
                    tv = it.tv ?: false,
                    login = login
            )
            // The OMT branch keeps only the four common fields and no login.
            LineType.OMT.value -> VinciOmtLine(
                    omtId = it.omtId.takeIf { v -> !v.isNullOrBlank() } ?: return@mapNotNull null,
                    operator = it.operator.takeIf { o -> !o.isNullOrBlank() } ?: return@mapNotNull null,
                    status = it.status.takeIf { s -> !s.isNullOrBlank() } ?: return@mapNotNull null,
                    tv = it.tv ?: false
            )
            LineType.NEXTTV.value -> VinciNextTvLine(
                    nextTvId = it.nextTvId.takeIf { v -> !v.isNullOrBlank() } ?: return@mapNotNull null,
                    operator = it.operator.takeIf { o -> !o.isNullOrBlank() } ?: return@mapNotNull null,
                    status = it.status.takeIf { s -> !s.isNullOrBlank() } ?: return@mapNotNull null,
                    tv = it.tv ?: false,
                    login = login
            )

            else -> null
        }
    }
}

/**
 * Copies the profile's identifiers and attaches the given lines as they are. The lines are not
 * filtered against the profile's login.
 */
fun VinciUserProfilesEntity.toVinciUserProfiles(lines: List<VinciLine>) = VinciUserProfiles(
        ascId = this.ascId,
        login = this.login,
        logins = this.logins,
        suggestedLogins = this.suggestedLogins,
        lines = lines
)
