/*
 * Pairs one episode's details with its purchase options, which may be absent.
 */
package app.episodes

import app.product.Gen8ContentOptions
import com.dalrera.android.tv.gen8.model.ContentDetails

data class EpisodePagedData(

    val episode: ContentDetails,
    val genContentOption: Gen8ContentOptions?
)
