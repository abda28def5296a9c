package util

import android.content.Context
import app.client.ServiceLocator

/**
 * Records when the app last proposed a vote in the store, which the core services read before
 * proposing another (ConfigurationRepository.getStoreTimestamp).
 */
object InAppVoteHelper {
    fun setLastProposalDate(context: Context, timeMillis: Long) {
        ServiceLocator.getService(context).putLong("services.core", "poll.launchVoteStoreProposedTs", timeMillis)
    }
}
