package app.media.content

import app.streaming.AdType
import app.streaming.DrmType
import app.streaming.StreamType
import app.streaming.StreamingProtocol

/**
 * Liste des types de contenu.
 */
internal sealed class MediaContent(open val contentId: String) {

    /**
     * Modèle de donnée représentant un programme TV livré en direct au client.
     */
    internal data class LinearKafkaBrokerMediaContent(
        override val contentId: String,
        val channelName: String?,
        val channelServiceId: String,
        val channelLogicalNumber: Int,
        val groupId: String?,
        val videoType: AdType?,
        val transportType: StreamingProtocol?,
        val encryptionType: DrmType?,
        val streamingSourceUrl: String?,
    ) : MediaContent(contentId)

    /**
     * Modèle de donnée pour du contenu en VOD ou du replay TV.
     */
    internal data class UnlinearKafkaBrokerMediaContent(
        override val contentId: String,
        val groupId: String?,
        val storeId: String?,
        val offerId: String?,
        val videoType: AdType?,
        val transportType: StreamingProtocol?,
        val encryptionType: DrmType?,
        val mediaType: StreamType?,
        val streamingSourceUrl: String?,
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
