package app.ui.common

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.browse.ScreenAction
import remotecontrol.RemoteControlModel

/**
 * The icon of a screen action in the top bar, described by the action's title.
 */
@Composable
fun ScreenActionContent(model: ScreenAction) {
    Icon(painterResource(model.type.iconResId), contentDescription = stringResource(model.type.titleResId))
}

/**
 * A set-top box in the remote control menu of the top bar, shown by its name.
 */
@Composable
fun RemoteModelText(remoteModel: RemoteControlModel) {
    Text(text = remoteModel.name)
}
