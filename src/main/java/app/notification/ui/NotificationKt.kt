/*
 * Shows the latest notification from NotificationViewModel as a card that slides in at the
 * top-right of the enclosing box and removes itself after the config's timeout. Notification
 * observes the view model's LiveData and keeps the last non-null config in remembered state, so
 * the card still has content while it animates out. NotificationView starts a timer keyed on that
 * config and then calls removeNotification. Its Row holds an optional leading icon, the title and
 * description column, and an optional trailing icon; a click forwards a value to the config's
 * listener.
 */
package app.notification.ui

import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.welvelia.android.gen8.core.app.notification.NotificationViewModel
import kotlinx.coroutines.delay
import app.theme3.Spacing
import notification.NotificationConfig
import notification.color
import notification.description
import notification.height
import notification.listener
import notification.smallIcon
import notification.timeoutMillis
import notification.title
import notification.width

@Composable
fun BoxScope.Notification() {

    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so
    // recompositions reuse the same view model and the same LiveData.
    val notificationViewModel: NotificationViewModel = viewModel(factory = NotificationViewModel.getFactory())
    // Holds the last shown config; when the LiveData turns null, the exit animation still needs
    // something to draw, and without this the card would vanish before sliding out.
    var notification by remember { mutableStateOf<NotificationConfig?>(null) }
    val visible by notificationViewModel.notifications.observeAsState()
    // Runs during composition: each non-null emission replaces the stored config, and a null
    // emission leaves the previous one in place.
    visible?.let { notification = it }

    // The lambdas receive the card's full width, so for a 320dp card the offset is 320dp and it
    // starts and ends entirely off the right edge.
    androidx.compose.animation.AnimatedVisibility(
        visible = visible != null,
        modifier = Modifier
            .width(320.dp)
            .padding(top = 70.dp)
            .align(Alignment.TopEnd),
        enter = slideInHorizontally(
            initialOffsetX = { it /* slide in from the right */ }
        ),
        exit = slideOutHorizontally(
            targetOffsetX = { it /* slide out to the right */ }
        )
    ) {
        notification?.let { NotificationView(notificationViewModel, it) }
    }

}

@Composable
private fun NotificationView(
    viewModel: NotificationViewModel,
    notification: NotificationConfig
) {

    // Keyed on the config, so a config that is not equal to the current one cancels the running
    // delay and starts a new one. With timeoutMillis 3000, removeNotification is called after 3
    // seconds unless the view leaves composition first.
    LaunchedEffect(notification) {
        delay(notification.timeoutMillis)
        viewModel.removeNotification(notification)
    }

    Card(
        modifier = Modifier
            .shadow(
                elevation = 4.dp,
                shape = RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp)
            )
            .width(320.dp)
            .clickable {
                // Clicks act only when width is above zero, the same case that draws the trailing
                // icon below; a null listener means nothing happens.
                if (notification.width > 0) {
                    notification.listener?.onAction(notification.height)
                }
            },
        shape = RoundedCornerShape(topStart = 8.dp, bottomStart = 8.dp),
    ) {
        // A positive smallIcon is read as a color resource id for the row's background; zero or
        // less gives Color.Unspecified.
        val backgroundColor =
            if (notification.smallIcon > 0) colorResource(notification.smallIcon)
            else Color.Unspecified
        Row(
            modifier = Modifier
                .background(backgroundColor),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A positive color value is loaded as a drawable resource and drawn as a 50dp leading
            // icon tinted white.
            if (notification.color > 0) {
                Icon(
                    modifier = Modifier
                        .width(50.dp)
                        .padding(horizontal = 5.dp),
                    painter = painterResource(notification.color),
                    contentDescription = null,
                    tint = Color.White
                )
            }

            Column(
                modifier = Modifier
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(Spacing.smallGap),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // The !! cannot throw because isNullOrEmpty has just excluded null; the title is
                // cut to one line with an ellipsis.
                if (!notification.title.isNullOrEmpty()) {
                    Text(
                        text = notification.title!!,
                        style = MaterialTheme.typography.labelLarge,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }

                // Unlike the title, the description has no line limit and wraps over as many lines
                // as it needs.
                if (!notification.description.isNullOrEmpty()) {
                    Text(
                        modifier = Modifier
                            .padding(top = Spacing.smallGap),
                        text = notification.description!!,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // The width value is the drawable id for a 40dp trailing icon, so it only appears on
            // cards that also respond to clicks.
            if (notification.width > 0) {
                Icon(
                    modifier = Modifier
                        .size(40.dp)
                        .padding(6.dp),
                    painter = painterResource(notification.width),
                    contentDescription = null
                )
            }
        }
    }
}
