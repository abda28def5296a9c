/*
 * Keeps one AppState across recompositions and rebuilds it only when the controller, scope,
 * LineSelectionManager or window size class changes.
 */
package app.state

import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import app.quavatix.LineSelectionManager
import kotlinx.coroutines.CoroutineScope

@Composable
fun rememberAppState(
    authenticationDataService: LineSelectionManager,
    windowSizeClass: WindowSizeClass,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    controller: NavHostController = rememberNavController(),
): AppState = remember(controller, coroutineScope, authenticationDataService, windowSizeClass) {
    // A change of window width class, for example from Compact to Medium, yields a new AppState,
    // which starts its own eager review collection in the same scope.
    AppState(
        controller,
        coroutineScope,
        authenticationDataService,
        windowSizeClass
    )
}
