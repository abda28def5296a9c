package app.media.content

import app.streaming.AdType
import app.streaming.DrmType
import app.streaming.StreamType
import app.streaming.StreamingProtocol

/**
 * Liste des types de contenu.
 */
sealed class MediaContent(open val contentId: String) {

    /**
     * Modèle de donnée représentant un programme TV livré en direct au client.
     */
    internal data class LinearKafkaBrokerMediaContent(
        override val contentId: String,
        val channelName: String?,
        val channelServiceId: String,
        val channelLogicalNumber: Int,
        val groupId: String? = null,
        val videoType: AdType? = null,
        val transportType: StreamingProtocol? = null,
        val encryptionType: DrmType? = null,
        val streamingSourceUrl: String? = null,
    ) : MediaContent(contentId)

    /**
     * Modèle de donnée pour du contenu en VOD ou du replay TV.
     */
    internal data class UnlinearKafkaBrokerMediaContent(
        override val contentId: String,
        val groupId: String? = null,
        val storeId: String?,
        val offerId: String? = null,
        val videoType: AdType? = null,
        val transportType: StreamingProtocol? = null,
        val encryptionType: DrmType? = null,
        val mediaType: StreamType? = null,
        val streamingSourceUrl: String? = null,
    ) : MediaContent(contentId)

    /**
     * Ce type de contenu n'est pas géré par la plateforme.
     */
    internal data class UnsupportedKafkaBrokerMediaContent(override val contentId: String) : MediaContent(contentId)

    /**
     * Contenu n'ayant pas d'information sur le type de contenu.
     */
    internal object UndeterminedMediaContent : MediaContent("undetermined")
}
