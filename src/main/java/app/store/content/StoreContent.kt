package app.store.content

import com.dalrera.android.tv.gen8.model.Content

/**
 * A content of a store category as the category's pages list it: a catalogue [Content].
 */
typealias StoreContent = Content
