package storage

import androidx.lifecycle.LiveData

/**
 * The cached radios.
 */
interface LastUpdateDao {

    /** Every radio, as the table changes. */
    fun observeAll(): LiveData<List<RadioEntity>>

    suspend fun getAll(): List<RadioEntity>

    /** Every radio, the most recently listened first. */
    suspend fun getAllByRecentListening(): List<RadioEntity>

    suspend fun getById(id: String): RadioEntity?

    suspend fun update(entity: RadioEntity)

    /** Inserts the radios, replacing those of the same id. */
    suspend fun insert(vararg entities: RadioEntity)

    suspend fun deleteAll()
}
