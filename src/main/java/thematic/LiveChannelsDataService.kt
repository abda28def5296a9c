package thematic

import androidx.lifecycle.LiveData
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.ChannelThematic
import com.dalrera.android.tv.live.model.RestartStreams
import kotlinx.coroutines.flow.Flow

/**
 * The channels of the selected line (the service plan), kept in the live database and refreshed
 * from the channel service; implemented by app.channels.ChannelRepository.
 */
interface LiveChannelsDataService {

    fun getChannelsByThematic(thematic: ChannelThematic?): LiveData<List<Channel>>

    fun observeChannels(): Flow<List<Pair<Channel, Boolean>>>

    suspend fun refresh(forceRefresh: Boolean = false): DataResult<Unit>

    fun getChannelsLive(): LiveData<List<Channel>>

    suspend fun getRestartStreams(serviceId: String, startDate: Long, endDate: Long?): DataResult<RestartStreams>

    fun findByServiceId(serviceId: String): Channel?

    fun findByEpgId(epgId: String): List<Channel>

    fun findByReplayCatalogId(replayCatalogId: String): List<Channel>

    suspend fun getVisibleChannels(onlyAccessible: Boolean = false): List<Channel>

    suspend fun findChannel(name: String): Channel?

    fun findNext(number: Int, isAccess: Boolean? = null, isStreamAvailable: Boolean? = null): Channel?

    fun findPrevious(number: Int, isAccess: Boolean? = null, isStreamAvailable: Boolean? = null): Channel?

    suspend fun updateFavorite(serviceId: String, isFavorite: Boolean): DataResult<Unit>

    fun getThematicsLive(): LiveData<List<ChannelThematic>>

    suspend fun reset(isResetFavorites: Boolean)
}
