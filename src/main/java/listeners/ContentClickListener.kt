package listeners

import com.dalrera.android.tv.gen8.model.Content

/**
 * Told when a content card is clicked.
 */
interface ContentClickListener {
    fun onContentClicked(content: Content)
}
