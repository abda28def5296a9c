/*
 * Gson-mapped record of a continue-watching entry: the item id, its duration and the watching
 * offset reached, plus an optional plurimedia id, audio and subtitle languages, and series and
 * season ids. The fields are vals with initializers and there are no constructor parameters, so
 * their values come from Gson setting the fields during deserialization. Equality and hashing
 * cover every field, so entries can be compared or deduplicated by value.
 */
package app.model2

import com.google.gson.annotations.SerializedName

class ContinueWatchingWsModel {
    /**
     * The class has a no-argument constructor, so a missing JSON key keeps its default: an empty
     * id, zero duration and offset, and null for the optional fields.
     */
    @SerializedName(value = "id")
    val id: String = ""

    @SerializedName(value = "duration")
    val duration: Long = 0L

    @SerializedName(value = "watchingOffset")
    val watchingOffset: Long = 0L

    @SerializedName(value = "plurimediaId")
    val plurimediaId: String? = null

    /**
     * Audio track language
     */
    @SerializedName(value = "language")
    val language: String? = null

    /**
     * Subtitles language
     */
    @SerializedName(value = "subtitlesLanguage")
    val subtitlesLanguage: String? = null

    /**
     * Serie id
     */
    @SerializedName(value = "serieId")
    val serieId: String? = null

    /**
     * Season id
     */
    @SerializedName(value = "seasonId")
    val seasonId: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ContinueWatchingWsModel) return false

        if (this.id != other.id) return false
        if (this.duration != other.duration) return false
        if (this.watchingOffset != other.watchingOffset) return false
        if (this.plurimediaId != other.plurimediaId) return false
        if (this.language != other.language) return false
        if (this.subtitlesLanguage != other.subtitlesLanguage) return false
        if (this.serieId != other.serieId) return false
        if (this.seasonId != other.seasonId) return false

        return true
    }

    /**
     * Combines all eight fields in the same order as equals with the 31 multiplier, and null
     * optionals add 0. This keeps equal entries hashing alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + watchingOffset.hashCode()
        result = 31 * result + (plurimediaId?.hashCode() ?: 0)
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + (subtitlesLanguage?.hashCode() ?: 0)
        result = 31 * result + (serieId?.hashCode() ?: 0)
        result = 31 * result + (seasonId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ContinueWatchingWsModel(id=$id, duration=$duration, watchingOffset=$watchingOffset, plurimediaId=$plurimediaId, language=$language, subtitlesLanguage=$subtitlesLanguage, serieId=$serieId, seasonId=$seasonId)"
    }
}
