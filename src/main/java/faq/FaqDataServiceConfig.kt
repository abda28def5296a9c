/*
 * Settings for FaqDataService: the version that keys the cache, the accepted static keys, and the
 * fallback entries.
 */
package faq

import com.dalrera.android.tv.faq.model.FaqEntry

data class FaqDataServiceConfig(
    val packageName: String,
    val version: String,
    val consumer: FaqPlatform,
    val supportedStaticKeys: List<String>,
    val defaultEntries: List<FaqEntry>
) {
    enum class FaqPlatform(val value: String) {
        MOBILE("mobile"),
        TV("tv")
    }
}
