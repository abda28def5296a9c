package storage

/**
 * The fetch times of the radio database's features.
 */
interface RadioDao {

    suspend fun findByFeature(feature: String): RadioStreamEntity?

    /** Inserts the rows, replacing those of the same feature. */
    suspend fun insert(vararg entities: RadioStreamEntity)

    suspend fun deleteAll()
}
