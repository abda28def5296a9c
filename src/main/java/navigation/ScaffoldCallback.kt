package navigation

import androidx.annotation.StringRes

/**
 * What a screen hosted in a scaffold sets on its top bar: the title and the navigation action.
 */
interface ScaffoldCallback {
    fun setTitle(@StringRes titleRes: Int)

    fun setNavigationAction(action: ScaffoldAction)
}

/**
 * The navigation action of the top bar: go back, or close the whole flow.
 */
enum class ScaffoldAction {
    BACK,
    CLOSE
}
