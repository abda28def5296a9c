/*
 * Converts FAQ web-service models into FaqEntry objects. Each raw entry is tried as a header, then
 * as a static entry, then as a details entry, and becomes null when none fits. Each raw detail
 * item becomes a title, description or button, or null when incomplete or of unknown type. Nulls
 * at both levels are dropped. toFaqEntries converts the whole list and then removes headers that
 * have no non-header entry right after them.
 */
package faq

import org.slf4j.LoggerFactory
import com.dalrera.android.tv.faq.model.FaqDetails
import com.dalrera.android.tv.faq.model.FaqDetails.FaqDetailsButton
import com.dalrera.android.tv.faq.model.FaqDetails.FaqDetailsDescription
import com.dalrera.android.tv.faq.model.FaqDetails.FaqDetailsTitle
import com.dalrera.android.tv.faq.model.FaqEntry
import com.dalrera.android.tv.faq.model.FaqEntry.FaqDetailsEntry
import com.dalrera.android.tv.faq.model.FaqEntry.FaqHeaderEntry
import com.dalrera.android.tv.faq.model.FaqEntry.FaqStaticEntry
import com.dalrera.android.tv.faq.ws.model.FaqDetailsWsModel
import com.dalrera.android.tv.faq.ws.model.FaqEntryWsModel
import com.dalrera.android.tv.faq.ws.model.FaqResponseWsModel

private val logger = LoggerFactory.getLogger("FaqConverters")

/**
 * The type comparison ignores case. A null or empty value yields null for every type, and a button
 * also needs a non-empty url.
 */
private fun FaqDetailsWsModel.toFaqDetails(): FaqDetails? {
    var details: FaqDetails? = null
    value?.let {
        if(it.isNotEmpty()) {
            if (type.equals("title", true)) {
                details = FaqDetailsTitle(it)
            } else if (type.equals("description", true)) {
                details = FaqDetailsDescription(it)
            } else if (type.equals("button", true)) {
                url?.let { url ->
                    if (url.isNotEmpty()) {
                        details = FaqDetailsButton(it, url)
                    }
                }
            }
        }
    }
    return details
}

/**
 * A non-empty header wins even if entry text is also present. Otherwise non-empty entry text is
 * required for the other two kinds.
 */
private fun FaqEntryWsModel.toFaqEntry(supportedStaticKeys: List<String>): FaqEntry? {
    var entry: FaqEntry? = null

    header?.let {
        if(it.isNotEmpty()) {
            entry = FaqHeaderEntry(it)
        }
    }

    if(entry == null) {
        this.entry?.let {
            if (it.isNotEmpty()) {
                // A staticKey that is empty or not in supportedStaticKeys gives null here, so the
                // model falls through to the details path.
                entry = staticKey?.let { key ->
                    if (key.isNotEmpty() && supportedStaticKeys.contains(key)) {
                        FaqStaticEntry(it, key)
                    } else {
                        null
                    }
                }
                if(entry == null) {
                    // A details entry needs a non-empty key and a non-null details list. The list
                    // may end up empty after invalid items are skipped, and the entry is still
                    // created.
                    entry = key?.let { faqKey ->
                        details?.let { detailsModels ->
                            if (faqKey.isNotEmpty()) {
                                var details = mutableListOf<FaqDetails>()
                                detailsModels.forEach { detailsModel ->
                                    detailsModel.toFaqDetails()?.let { faqDetails ->
                                        details.add(faqDetails)
                                    }
                                }
                                FaqDetailsEntry(it, faqKey, details)
                            } else {
                                null
                            }
                        }
                    }
                }
            }
        }
    }

    return entry
}

fun FaqResponseWsModel.toFaqEntries(supportedStaticKey: List<String>): List<FaqEntry> {
    val entries = mutableListOf<FaqEntry>()
    // mapNotNullTo appends into entries directly; a null entries list leaves it empty.
    this.entries
        ?.mapNotNullTo(entries) { it.toFaqEntry(supportedStaticKey) }
        ?: listOf()

    // We remove headers that are at the end of the list or followed by another header
    return entries.filterIndexed { index, faqEntry ->
        if(faqEntry is FaqHeaderEntry) {
            // The check looks at the unfiltered list. For example, [H1, H2, D, H3] keeps H2 and D:
            // H1 is followed by a header and H3 is last.
            if(index + 1 < entries.size && entries[index+1] !is FaqHeaderEntry) {
                return@filterIndexed true
            }
            return@filterIndexed false
        }
        true
    }
}
