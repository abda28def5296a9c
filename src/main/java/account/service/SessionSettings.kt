package account.service

import account2.Provider as ClientProfile
import android.content.Context

/**
 * Holds a Context, which stays reachable for as long as this instance is kept.
 */
class SessionSettings(
    val context: Context,
    val casAuthConfig: CasConfig,
    val authentFlavor: Environment2,
    val clientProfile: ClientProfile
)
