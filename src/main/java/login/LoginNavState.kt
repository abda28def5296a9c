package login

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import navigation.ScaffoldAction
import navigation.ScaffoldCallback

/**
 * The top bar of the login screens: the title and the navigation action the current screen set.
 */
class LoginNavState : ScaffoldCallback {
    var title: Int? by mutableStateOf(null)
        private set

    private var actionState: ScaffoldAction by mutableStateOf(ScaffoldAction.BACK)

    val navigationAction: ScaffoldAction get() = actionState

    override fun setTitle(titleRes: Int) {
        title = titleRes
    }

    override fun setNavigationAction(action: ScaffoldAction) {
        actionState = action
    }

    fun setNavCommand(command: ScaffoldAction) = setNavigationAction(command)
}
