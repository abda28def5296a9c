/*
 * Callbacks through which the item-selection sheet reports a pick, plain or with series info, or a
 * dismissal without any pick.
 */
package app.alvivan

import com.dalrera.android.tv.gen8.model.ContentDetails
import com.dalrera.android.tv.gen8.model.content.option.PlayableItem
import com.welvelia.android.gen8.core.model.Gen8SerieInfo

internal interface SelectionListener {
    fun onItemSelected(contentDetail: ContentDetails, playableItem: PlayableItem)
    fun onItemSelectedInSerie(contentDetail: ContentDetails, playableItem: PlayableItem, info: Gen8SerieInfo?)
    /**
     * Empty by default, so implementers override it only when they need dismissal events.
     */
    fun onItemsDismissed(playableItems: List<PlayableItem>) {}
}
