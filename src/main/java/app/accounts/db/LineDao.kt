package app.accounts.db

import app.store.entity.VinciLineEntity

/**
 * Access to the lines of each login (vinci_line table).
 */
interface LineDao {
    suspend fun deleteAll()

    suspend fun insertAll(list: List<VinciLineEntity>)

    suspend fun deleteByLogin(login: String): Int

    suspend fun replaceByLogin(login: String, list: List<VinciLineEntity>)

    suspend fun getByLogin(login: String): List<VinciLineEntity>

    /**
     * Replacing the lines of a login drops its stored lines, then stores the given ones.
     */
    object Defaults {
        @JvmStatic
        suspend fun replaceByLogin(dao: LineDao, login: String, list: List<VinciLineEntity>) {
            dao.deleteByLogin(login)
            dao.insertAll(list)
        }
    }
}
