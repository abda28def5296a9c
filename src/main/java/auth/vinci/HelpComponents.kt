/*
 * Provides session helpers as extension members. saveLogin records the current time, then saves
 * the session for the account's login with refresh set to false. clearVinciToken deletes a login's
 * stored token from settings, the settings DAO and the token store only when the given token
 * matches the one stored.
 */
package auth.vinci

import dao.BubbleDao
import dto.UserProfilesDto
import app.store.entity.ActiveAccountEntity
import app.authent.subscription.HeimdallAuthClient

internal class HelpComponents {

    suspend fun HelpComponents.saveLogin(account: ActiveAccountEntity, password: String) {
        setLastTime(System.currentTimeMillis())
        saveSession(account.login, password, false)
    }

    suspend fun HelpComponents.clearVinciToken(token: String, login: String) {
        // If the stored token for the login is absent or differs from the one given, nothing is
        // removed.
        if (token == settingsDao().getByLogin(login)?.token) {
            deleteSetting(login, "vinci_token")
            settingsDao().deleteByLogin(login)
            tokenStore().remove(login)
        }
    }

    private suspend fun HelpComponents.fetchProfiles(login: String): UserProfilesDto? =
            authClient().fetchUserProfiles(login)

    private fun HelpComponents.tokenStore(): MutableMap<String, Any> {
        TODO()
    }

    private fun HelpComponents.settingsDao(): BubbleDao {
        TODO()
    }

    private fun HelpComponents.authClient(): HeimdallAuthClient {
        TODO()
    }

    private suspend fun HelpComponents.deleteSetting(login: String, key: String) {
        TODO()
    }

    private fun HelpComponents.setLastTime(time: Long) {
        TODO()
    }

    private suspend fun HelpComponents.saveSession(login: String, password: String, refresh: Boolean, line: Any? = null) {
        TODO()
    }

}
