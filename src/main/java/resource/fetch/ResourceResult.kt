/*
 * Carries a closeable image source with its MIME type and data origin, and compares by value over
 * all three fields.
 */
package resource.fetch

import app.model.CloseableSource
import app.model.DataSource2

class ResourceResult(
    val source: CloseableSource,
    private val mimeType: String?,
    val dataSource: DataSource2,
) : ImageResult() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is ResourceResult && source == other.source && mimeType == other.mimeType && dataSource == other.dataSource
    }

    /**
     * Hashes the same three fields that equals compares, counting a null MIME type as 0.
     */
    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + (mimeType?.hashCode() ?: 0)
        result = 31 * result + dataSource.hashCode()
        return result
    }
}
