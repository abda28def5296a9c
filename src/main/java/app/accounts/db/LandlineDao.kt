package app.accounts.db

import app.store.entity.VinciUpsLandlineEntity

/**
 * Access to the landline numbers of each login (vinci_ups_landline table).
 */
interface LandlineDao {
    suspend fun deleteByLogin(login: String): Int

    suspend fun deleteAll()

    suspend fun insertAll(entities: List<VinciUpsLandlineEntity>)

    suspend fun getByLogin(login: String): List<VinciUpsLandlineEntity>

    suspend fun replaceByLogin(login: String, entities: List<VinciUpsLandlineEntity>)

    /**
     * Replacing the numbers of a login drops its stored numbers, then stores the given ones.
     */
    object DefaultImpls {
        @JvmStatic
        suspend fun replaceByLogin(dao: LandlineDao, login: String, entities: List<VinciUpsLandlineEntity>) {
            dao.deleteByLogin(login)
            dao.insertAll(entities)
        }
    }
}
