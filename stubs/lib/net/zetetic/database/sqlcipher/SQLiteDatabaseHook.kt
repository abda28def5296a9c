package net.zetetic.database.sqlcipher

/**
 * Stand-in for SQLCipher's connection hook (see [SupportOpenHelperFactory]).
 */
interface SQLiteDatabaseHook {
    fun preKey(connection: SQLiteConnection)
    fun postKey(connection: SQLiteConnection)
}
