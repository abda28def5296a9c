/*
 * Wraps content with an access flag that may be null, meaning unknown.
 */
package app.browse

import com.dalrera.android.tv.gen8.model.Content

data class ContentWithAccess(val content: Content, val hasAccess: Boolean?)
