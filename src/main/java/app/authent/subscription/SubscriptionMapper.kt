/*
 * Turns a user-profile web-service model into a flat list of line entities for one login, and
 * separately into a profile entity. collectSubscriptions drives the mapping. Each internet
 * subscription goes through mapInternetSubscription, which filters its landlines, reports dropped
 * ones through AnalyticsLogger using the callback's auth instance, and settles which candidates to
 * keep. Mobile lines map one to one. The optional OTT, OMT and NextTV blocks add an entity only
 * when their id is non-blank. Nothing is kept between calls.
 */
package app.authent.subscription

import app.diagnostics.AnalyticsLogger
import app.status.AccountStatusParser
import app.status.LineStatus
import app.status.Operator
import app.status.ProviderParser
import app.store.entity.VinciLineEntity
import com.dalrera.android.tv.authent.model.LineType
import app.store.entity.VinciUserProfilesEntity
import auth.result.AuthentCallback
import auth.vinci.toVinciLines
import com.dalrera.android.tv.authent.model.VinciLine
import com.dalrera.android.tv.authent.ws.heimdall.model.HeimdallUserProfilesV3InternetSubscriptionWsModel
import com.dalrera.android.tv.authent.ws.heimdall.model.HeimdallUserProfilesV3MobileLineWsModel
import com.dalrera.android.tv.authent.ws.heimdall.model.HeimdallUserProfilesV3NextTvWsModel
import com.dalrera.android.tv.authent.ws.heimdall.model.HeimdallUserProfilesV3OmtWsModel
import com.dalrera.android.tv.authent.ws.heimdall.model.HeimdallUserProfilesV3OttWsModel
import com.dalrera.android.tv.authent.ws.heimdall.model.HeimdallUserProfilesV3WsModel
import org.slf4j.LoggerFactory

object SubscriptionMapper {

    private val LOG = LoggerFactory.getLogger(SubscriptionMapper::class.java)

    /**
     * The string template turns a null status into the text "null" rather than failing; used when
     * joining statuses for the multi-landline event.
     */
    private fun describeStatus(it: VinciLineEntity): CharSequence = "${it.status}"


    /**
     * Null login lists from the model become empty lists, so the entity never carries null lists;
     * the login itself comes from the caller, not the model.
     */
    fun toUserProfiles(
        login: String,
        heimdallUserProfiles: HeimdallUserProfilesV3WsModel
    ): VinciUserProfilesEntity {
        return VinciUserProfilesEntity(
            login = login,
            ascId = heimdallUserProfiles.ascId,
            logins = heimdallUserProfiles.logins.orEmpty(),
            suggestedLogins = heimdallUserProfiles.suggestedLogins.orEmpty()
        )
    }

    fun mapOtt(ott: HeimdallUserProfilesV3OttWsModel, login: String): VinciLineEntity? {
        // A null or blank ottId yields null, which collectSubscriptions treats as "no OTT line";
        // the entity receives the checked id.
        return ott.ottId?.takeIf { id -> id.isNotBlank() }?.let { ottId ->
            VinciLineEntity(
                login = login,
                type = LineType.OTT.value,
                operator = ott.operator,
                status = ott.status,
                tv = ott.tv,
                ottId = ottId
            )
        }
    }

    fun mapNextTv(
        nextTv: HeimdallUserProfilesV3NextTvWsModel,
        login: String
    ): VinciLineEntity? {
        // Same rule as mapOtt: a missing or blank nexttvId means no entity.
        return nextTv.nexttvId?.takeIf { id -> id.isNotBlank() }?.let { nexttvId ->
            VinciLineEntity(
                login = login,
                type = LineType.NEXTTV.value,
                operator = nextTv.operator,
                status = nextTv.status,
                tv = nextTv.tv,
                nextTvId = nexttvId
            )
        }
    }

    fun mapOmt(omt: HeimdallUserProfilesV3OmtWsModel, login: String): VinciLineEntity? {
        // Same rule as mapOtt: a missing or blank omtId means no entity.
        return omt.omtId?.takeIf { id -> id.isNotBlank() }?.let { omtId ->
            VinciLineEntity(
                login = login,
                type = LineType.OMT.value,
                operator = omt.operator,
                status = omt.status,
                tv = omt.tv,
                omtId = omtId
            )
        }
    }

    fun mapMobileLine(
        model: HeimdallUserProfilesV3MobileLineWsModel,
        login: String
    ): VinciLineEntity {
        // Mobile lines are not checked at all: every model yields an entity, unlike the TV blocks
        // above.
        return VinciLineEntity(
            login = login,
            type = LineType.Mobile.value,
            operator = model.operator,
            status = model.status,
            pseudo = model.pseudo,
            tv = model.tv,
            msisdn = model.msisdn
        )
    }

    /**
     * siebelId, pseudo, originalSiebelId and procableId belong to the subscription and are copied
     * onto every landline it keeps. Each landline must pass three checks in this order: it has an
     * operator, an NC operator needs a procableId, and any other operator needs a siebelId. Its
     * status then sorts it as terminated, unknown (dropped) or valid.
     */
    fun mapInternetSubscription(
        internetSubscription: HeimdallUserProfilesV3InternetSubscriptionWsModel,
        login: String,
        authentCallback: AuthentCallback
    ): List<VinciLineEntity> {

        // Valid lines are preferred; terminated lines in the second list are only a fallback when
        // no valid line exists.
        val allValidLandlines = mutableListOf<VinciLineEntity>()
        val allFilteredLandlines = mutableListOf<VinciLineEntity>()

        val siebelId = internetSubscription.siebelId
        val pseudo = internetSubscription.pseudo
        val originalSiebelId = internetSubscription.originalSiebelId
        val procableId = internetSubscription.procableId

        internetSubscription.landLines.forEach { landline ->

            // Valeur du backend avant mapping d'enum pour logging propre
            val operator = landline.operator

            // Pas d'opérateur
            if (operator.isNullOrBlank()){
                // The status is logged through toString, so a null status is reported as "null"
                // rather than omitted.
                AnalyticsLogger.logEvent(
                    eventRepository = authentCallback.getAuthInstance(),
                    key = "ignored_landline",
                    value = "no_operator",
                    verboseKvStore = mapOf(
                        "status" to landline.status.toString()
                    )
                )
                return@forEach
            }

            // NC avec procableId blanc
            if (ProviderParser.parseProvider(operator) == Operator.NC && procableId.isNullOrBlank()){
                // The procableId comes from the subscription, so a blank one drops every NC
                // landline in it.
                AnalyticsLogger.logEvent(
                    eventRepository = authentCallback.getAuthInstance(),
                    key = "ignored_landline",
                    value = "no_procableId",
                    verboseKvStore = mapOf(
                        "status" to landline.status.toString(),
                        "operator" to landline.operator
                    )
                )
                return@forEach
            }

            // Pas NC et siebelId blanc
            if (ProviderParser.parseProvider(operator) != Operator.NC && siebelId.isNullOrBlank()){
                // Likewise, a blank subscription siebelId drops every non-NC landline in it.
                AnalyticsLogger.logEvent(
                    eventRepository = authentCallback.getAuthInstance(),
                    key = "ignored_landline",
                    value = "no_siebelId",
                    verboseKvStore = mapOf(
                        "status" to landline.status.toString(),
                        "operator" to landline.operator
                    )
                )
                return@forEach
            }

            // The operator string is parsed again here; for example, a value that parses to NC
            // gives NCLandline, and anything else gives Landline.
            val type = if (ProviderParser.parseProvider(operator) == Operator.NC) {
                LineType.NCLandline
            } else {
                LineType.Landline
            }

            // The raw operator string is stored, not the parsed enum, and a missing npvr defaults
            // to false.
            val entity = VinciLineEntity(
                activationDate = landline.activationDate,
                infrastructure = landline.infrastructure,
                idur = landline.idur,
                zipCode = landline.zipCode,
                operator = landline.operator,
                type = type.value,
                offerType = landline.offerType,
                login = login,
                tv = landline.tv,
                npvr = landline.npvr ?: false,
                status = landline.status,
                siebelId = siebelId,
                pseudo = pseudo,
                originalSiebelId = originalSiebelId,
                procableId = procableId,
                loginRadius = landline.loginRadius,
                maxAllowedTvApps = landline.maxAllowedTvApps,
                maxAllowedMainTvApps = landline.maxAllowedMainTvApps
            )

            // Terminated is detected by comparing the raw status with the code. Other statuses go
            // through AccountStatusParser, with null passed as an empty string; an unknown result
            // is logged and the entity is discarded.
            if (landline.status == LineStatus.TERMINATED.code) {
                allFilteredLandlines += entity
            } else if (AccountStatusParser.parseAccountStatus(landline.status.orEmpty())==LineStatus.UNKNOWN){
                AnalyticsLogger.logEvent(
                    eventRepository = authentCallback.getAuthInstance(),
                    key = "ignored_landline",
                    value = "wrong_status",
                    verboseKvStore = mapOf(
                        "status" to landline.status.toString(),
                        "operator" to landline.operator
                    )
                )
            }
            else {
                allValidLandlines += entity
            }


        }

        // With two or more valid lines, all are kept but each loses its pseudo and an event is
        // logged. With exactly one valid line, it is returned unchanged. Terminated lines are used
        // only when there are no valid lines; for example, 2 valid and 3 terminated return the 2
        // valid lines without pseudo.
        return when {
            allValidLandlines.size > 1 -> {
                AnalyticsLogger.logEvent(
                    eventRepository = authentCallback.getAuthInstance(),
                    key = "multi_landline",
                    value = "too_many",
                    verboseKvStore = mapOf(
                        "size" to allValidLandlines.size.toString(),
                        "status" to allValidLandlines.joinToString {
                            describeStatus(it)
                        }
                    )
                )
                allValidLandlines.map { it.copy(pseudo = null) }
            }

            allValidLandlines.isEmpty() -> {
                // With several terminated lines, they are normalised to VinciLine objects and only
                // the landline variants are kept. The one with the latest activation date wins, a
                // null date counts as 0, and ties keep the earlier line because of >=. For
                // example, dates 100, null and 200 select the line dated 200.
                if (allFilteredLandlines.size > 1) {
                    val normalizedLines = allFilteredLandlines.toVinciLines(
                        authentCallback,
                        null,
                        login
                    ).filterIsInstance<VinciLine.VinciLandLine>()

                    // Garde la ligne résiliée la plus récemment activée (la première en cas d'égalité)
                    val finalLine = normalizedLines.takeIf { it.isNotEmpty() }
                        ?.reduce { acc, line -> if ((acc.activationDate ?: 0L)  >= (line.activationDate ?: 0L)) acc else line }

                    // The chosen VinciLandLine is mapped back to its source entity by matching
                    // operator, status, activation date and infrastructure; the first match wins.
                    // With no match, or if normalisation left no landline, listOfNotNull returns
                    // an empty list.
                    val subscriptionEntity =
                        finalLine?.let { line ->
                            allFilteredLandlines.firstOrNull {
                                it.operator == line.operator &&
                                        it.status == line.status &&
                                        it.activationDate == line.activationDate && it.infrastructure == line.infrastructure
                            }
                        }

                    listOfNotNull(subscriptionEntity)
                } else {
                    // Zero or one terminated line is returned as is, so a subscription with
                    // nothing usable contributes an empty list.
                    allFilteredLandlines
                }
            }

            else -> allValidLandlines
        }

    }

    /**
     * The result keeps this order: internet landlines first, then mobile lines, then OTT, OMT and
     * NextTV.
     */
    fun collectSubscriptions(
        login: String,
        heimdallUserProfiles: HeimdallUserProfilesV3WsModel,
        authentCallback: AuthentCallback
    ): List<VinciLineEntity> {
        val subs = mutableListOf<VinciLineEntity>()

        // Each subscription is resolved on its own, so the multi-landline and terminated-fallback
        // rules apply per subscription, not across the whole profile.
        heimdallUserProfiles.internetSubscriptions.forEach { model ->
            subs += mapInternetSubscription(model, login, authentCallback)
        }

        subs += heimdallUserProfiles.mobileLines.map { mobileLine ->
            mapMobileLine(mobileLine, login)
        }

        // A missing block and a block with a blank id both add nothing.
        heimdallUserProfiles.ott?.let { ott ->
            val ottSubscription = mapOtt(ott, login)
            if (ottSubscription != null) {
                subs += ottSubscription
            }
        }

        heimdallUserProfiles.omt?.let { omt ->
            val omtSubscription = mapOmt(omt, login)
            if (omtSubscription != null) {
                subs += omtSubscription
            }
        }

        heimdallUserProfiles.nexttv?.let { nextTv ->
            val nextTvSubscription = mapNextTv(nextTv, login)
            if (nextTvSubscription != null) {
                subs += nextTvSubscription
            }
        }

        return subs
    }
}
