package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A row of the continue_watching table: how far the profile watched a content (a cwId of 0 lets
 * the database give the id).
 */
@Entity(tableName = "continue_watching")
data class ContentSource(
    @PrimaryKey(autoGenerate = true) val cwId: Long,
    val productId: String,
    val plurimediaId: String?,
    val duration: Long,
    val watchingOffset: Long,
    val language: String?,
    val subtitlesLanguage: String?,
    val seriesId: String?,
    val seasonId: String?
)
