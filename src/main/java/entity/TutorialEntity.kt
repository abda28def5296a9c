package entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One tutorial page cached from the CDN: its order, image (name and downloaded bytes), type and
 * the language, app version and size it was fetched for.
 */
@Entity(tableName = "dalrera_core_sfr_tutorial")
class TutorialEntity(
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "tutorial_id") var id: Long = 0,
    @ColumnInfo(name = "display_order") var order: Int = 0,
    @ColumnInfo(name = "image_name") var imageName: String = "",
    @ColumnInfo(name = "image") var image: ByteArray? = null,
    @ColumnInfo(name = "downloaded") var downloaded: Boolean = false,
    @ColumnInfo(name = "type") var type: Int = 0,
    @ColumnInfo(name = "language") var language: String = "",
    @ColumnInfo(name = "application_version") var applicationVersion: String = "",
    @ColumnInfo(name = "size") var size: String = "",
    @ColumnInfo(name = "is_dark") var isDark: Boolean = false
) {
    override fun toString(): String {
        return ""
    }
}
