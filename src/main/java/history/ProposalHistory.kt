package history

import android.content.Context
import app.servicescore.DeviceSettingsProvider

/**
 * When the app last proposed a vote (the survey or the store's rating), as the core services
 * recorded it; null when it never did.
 */
object ProposalHistory {
    suspend fun lastProposalTime(context: Context): Long? {
        val polls = DeviceSettingsProvider.getSettings()
        return maxOf(polls.getNpsTimestamp(), polls.getStoreTimestamp()).takeIf { it >= 0 }
    }
}
