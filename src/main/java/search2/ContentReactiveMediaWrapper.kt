package search2

import com.dalrera.android.tv.gen8.model.Content

/**
 * A search result as the search screen pages, lists and opens it: the catalogue [Content] found
 * (the type argument names what the caller reads from it; the result is the content itself).
 */
typealias ContentReactiveMediaWrapper<T> = Content
