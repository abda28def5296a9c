/*
 * Serves FAQ entries from a JSON copy of the last good response kept in the "faq_v2" store, and
 * refreshes from FaqRemoteSource when that copy is too old, was written under another config
 * version, or cannot be read. cacheResponse writes the JSON, timestamp and version that getEntries
 * later compares. getDetailsEntry goes through getEntries, so it can trigger a network fetch.
 * invalidate clears the store, which makes the next getEntries call fetch.
 */
package faq

import android.content.Context
import api.FaqCallback
import api.FaqDataSource
import org.slf4j.LoggerFactory
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.faq.model.FaqEntry
import com.dalrera.android.tv.faq.model.FaqEntry.FaqDetailsEntry
import com.dalrera.android.tv.faq.ws.model.FaqResponseWsModel
import com.google.gson.Gson
import remote.FaqRemoteSource
import app.client.ServiceLocator

class FaqDataService(private val context: Context,
                              private val config: FaqDataServiceConfig,
                              callback: FaqCallback)

    : FaqDataSource {

    companion object {
        private val logger = LoggerFactory.getLogger(FaqDataService::class.java)
    }

    private val remoteSource = FaqRemoteSource(context, config, callback)

    /**
     * The raw response is stored rather than converted entries, so each read re-converts it with
     * the current supportedStaticKeys. Any parse failure counts as no cache.
     */
    private fun readCachedEntries(): List<FaqEntry>? {
        return try {
            ServiceLocator.getService(context).getString("faq_v2", "faq_json", null)?.let {
                Gson().fromJson(it, FaqResponseWsModel::class.java).toFaqEntries(config.supportedStaticKeys)
            }
        }
        catch(e: Exception) {
            null
        }
    }

    private fun cacheResponse(response: FaqResponseWsModel) {
        ServiceLocator.getService(context).putString(
            "faq_v2",
            "faq_json",
            Gson().toJson(response))
        ServiceLocator.getService(context).putLong(
            "faq_v2",
            "date_update",
            System.currentTimeMillis())
        ServiceLocator.getService(context).putString(
            "faq_v2",
            "version",
            config.version)
    }

    override suspend fun invalidate() {
        ServiceLocator.getService(context).clear("faq_v2", true)
    }

    /**
     * The first FaqDetailsEntry with an equal key wins. Header and static entries are never
     * returned.
     */
    override suspend fun getDetailsEntry(key: String): FaqEntry? {
        val entries = getEntries()
        entries.forEach { faqEntry ->
            if(faqEntry is FaqDetailsEntry
                && faqEntry.key == key)
            {
                return faqEntry
            }
        }
        return null
    }

    // Cached entries are returned for one day as long as the version is unchanged.
    override suspend fun getEntries(): List<FaqEntry> {
        // The default of 0 makes a never-written timestamp fail the age check.
        val dateUpdate = ServiceLocator.getService(context).getLong("faq_v2", "date_update", 0)
        val version = ServiceLocator.getService(context).getString("faq_v2", "version", null)

        var entries = readCachedEntries()

        if(System.currentTimeMillis() - dateUpdate < 86400000L
            && version == config.version
            && entries != null)
        {
            return entries
        }

        // A stale cache is preferred over defaultEntries as the fallback if the fetch fails or
        // returns nothing.
        entries = entries ?: config.defaultEntries

        val result = remoteSource.fetch()

        // Failed or empty responses are neither cached nor timestamped, so the next call fetches
        // again.
        if(result is DataResult.Success
            && result.result.entries != null
            && result.result.entries!!.isNotEmpty()) {

            cacheResponse(result.result)
            entries = result.result.toFaqEntries(config.supportedStaticKeys)
        }

        return entries
    }
}
