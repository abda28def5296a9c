package util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Finds the activity behind a context, unwrapping context wrappers; null when there is none.
 */
object ActivityResolver {

    fun findActivity(context: Context?): Activity? {
        var current = context
        while (current != null) {
            if (current is Activity) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }

    fun resolve(context: Context?): Activity? = findActivity(context)
}
