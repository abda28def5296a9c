package config

import androidx.lifecycle.LiveData
import com.dalrera.android.services.common.api.data.Poll
import com.dalrera.android.services.common.api.data.PollCallback

/**
 * Satisfaction polls: when one is due, what the user answered, and the vote-store settings the
 * remote configuration sets.
 */
interface PollConfigRepository {
    val pollLiveData: LiveData<Poll>
    suspend fun getNpsTimestamp(): Long
    suspend fun getStoreTimestamp(): Long
    fun onPollTriggered()
    fun onPollCallback(pollCallback: PollCallback)
    fun isPollPending(): Boolean
    suspend fun isVoteStoreEnabled(): Boolean
    suspend fun getVoteProtectionInDays(): Int
    fun applyRemoteConfig(keyValueMap: Map<String, String?>)
}
