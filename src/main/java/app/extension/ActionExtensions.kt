package app.extension

import com.dalrera.android.tv.gen8.model.Action

/**
 * Whether opening the action needs the signed-in account's services running: playback (live or
 * on demand, recordings) and the account's own lists (recordings, downloads, purchases,
 * favourites). The tiles refuse these while the app is background restricted.
 */
fun isAuthenticationRequired(action: Action?): Boolean = when (action) {
    is Action.DisplayPlayer,
    is Action.DisplayLive,
    is Action.DisplayRecord,
    Action.DisplayRecords,
    Action.DisplayDownloads,
    Action.DisplayPurchases,
    Action.DisplayFavorites -> true
    else -> false
}
