/*
 * Converts privacy data between service models and stored entities, all keyed by the session's
 * identifiant. Service responses become a summary entity, purpose entities and consent values.
 * Session entities convert to service sessions and back, with the type stored as a string.
 * Purposes without a consent type are silently dropped from every list.
 */
package app.privacy2

import org.slf4j.LoggerFactory
import com.dalrera.android.services.privacy.model.PrivacyDataAnswer
import com.dalrera.android.services.privacy.model.PrivacyDataResponse
import com.dalrera.android.services.privacy.model.PrivacyPurpose
import com.dalrera.android.services.privacy.model.PrivacySession
import privacy.PrivacyEntity
import privacy.PrivacyPurposeEntity
import privacy.PrivacyPurposeValueDbModel
import privacy.PrivacySessionEntity

object PrivacyMapper {

    private val LOG = LoggerFactory.getLogger(PrivacyMapper::class.java)

    /**
     * needCguDisplay is true exactly when the response lists at least one purpose.
     */
    fun PrivacyDataResponse.toSummary(privacySession: PrivacySession): PrivacyEntity {
        return PrivacyEntity(privacySession.identifiant, title = title, header = header,
            footer = footer, isDisplay = isDisplay,
            needCguDisplay = privacyPurposeList.isNotEmpty())
    }

    /**
     * Returns null when typeConsent is null, so that the list builders can skip the purpose;
     * otherwise it stores newValue.
     */
    fun PrivacyPurpose.toConsent(privacySession: PrivacySession): PrivacyPurposeValueDbModel? {
        val code = typeConsent
        return if (code != null) {
            PrivacyPurposeValueDbModel(privacySession.identifiant, code, newValue)
        } else {
            null
        }
    }

    fun PrivacyDataAnswer.toConsents(privacySession: PrivacySession): List<PrivacyPurposeValueDbModel> {
        val list = mutableListOf<PrivacyPurposeValueDbModel>()
        // Keeps input order and drops null results, so an answer with no typed purposes gives an
        // empty list.
        for (purpose in privacyPurposeList) {
            val model = purpose.toConsent(privacySession)
            if (model != null) {
               list += model
            }
        }
        return list
    }

    /**
     * Same null rule as toConsent, but it copies currentValue and the descriptive fields.
     */
    fun PrivacyPurpose.toPurposeModel(privacySession: PrivacySession): PrivacyPurposeEntity? {
        val code = typeConsent
        return if (code != null) {
            PrivacyPurposeEntity(privacySession.identifiant, code, currentValue, label, question,
                shortQuestion, longQuestion, about, defaultValue,
                lastModificationDate, isConsentExpired)
        } else {
            null
        }
    }

    fun PrivacyDataResponse.toPurposeModels(privacySession: PrivacySession): List<PrivacyPurposeEntity> {
        val list = mutableListOf<PrivacyPurposeEntity>()
        for (purpose in privacyPurposeList) {
            val model = purpose.toPurposeModel(privacySession)
            if (model != null) {
                list += model
            }
        }
        return list
    }

    fun PrivacySessionEntity.toPrivacySession(): PrivacySession {
        return PrivacySession(
            sessionId,
            pseudo,
            PrivacySession.Type.values().firstOrNull { it.name == type } ?: PrivacySession.Type.E_CLIENT
        )
    }

    /**
     * The type is written with toString(), and reading it back only matches when that string
     * equals a constant's name.
     */
    fun PrivacySession.toDto(isOdd: Boolean): PrivacySessionEntity {
        return PrivacySessionEntity(identifiant, pseudo, type.toString(), isOdd)
    }
}
