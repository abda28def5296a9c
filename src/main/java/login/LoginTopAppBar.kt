package login

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import navigation.ScaffoldAction

/**
 * Top bar of the login screens: the title the screen set, and its back or close button. Back goes
 * to the previous screen; close ends the flow with its result.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginTopAppBar(
    loginNavState: LoginNavState,
    onBackPressed: () -> Unit,
    onLoginResult: () -> Unit,
) {
    TopAppBar(
        title = { loginNavState.title?.let { Text(stringResource(it)) } },
        navigationIcon = {
            when (loginNavState.navigationAction) {
                ScaffoldAction.BACK -> IconButton(onClick = onBackPressed) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
                ScaffoldAction.CLOSE -> IconButton(onClick = onLoginResult) {
                    Icon(Icons.Filled.Close, contentDescription = null)
                }
            }
        }
    )
}
