/*
 * Tells whether a thematic is the "all" or the "favorite" one by comparing its name with the
 * localized label, so the result follows the device language.
 */
package app.extension

import android.content.Context
import android.text.TextUtils
import app.base.ResourceIds
import com.dalrera.android.tv.live.model.ChannelThematic

internal fun ChannelThematic.isAllThematic(context: Context) : Boolean {
    return TextUtils.equals(name, context.getString(ResourceIds.thematic_all))
}

internal fun ChannelThematic.isFavoriteThematic(context: Context) : Boolean {
    return TextUtils.equals(name, context.getString(ResourceIds.thematic_favorite))
}
