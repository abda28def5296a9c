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

    var navigationAction: ScaffoldAction by mutableStateOf(ScaffoldAction.BACK)
        private set

    override fun setTitle(titleRes: Int) {
        title = titleRes
    }

    override fun setNavigationAction(action: ScaffoldAction) {
        navigationAction = action
    }
}
