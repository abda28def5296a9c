/*
 * Renders the animation screen in a top-start column, choosing its body from the AnimationUiState.
 * Loading shows an indicator, and Error shows the message resource with a retry callback. Content
 * branches on the Section type. A grid is rendered with the column count of the RAIL_1_1 layout
 * for the current window size class. A feed goes to AnimationFeedView along with every click
 * callback.
 */
package ui.animation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import app.browse.Section
import app.content.LayoutType
import app.extension.SpotLayoutExtension.gridColumnCount
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import app.ui.common.showErrorView
import gen8.compose.custom.LoadingIndicator

@Composable
fun AnimationView(
    windowSizeClass: WindowSizeClass,
    uiState: AnimationUiState,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action, LayoutType) -> Unit,
    onRetryClick: () -> Unit,
    modifier: Modifier = Modifier
) {

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        when (uiState) {
            is AnimationUiState.Loading -> LoadingIndicator()
            is AnimationUiState.Error -> showErrorView(
                uiState.errorMessage.messageId,
                onRetryClick
            )

            is AnimationUiState.Content -> {
                // The grid receives only onContentClick, so onOnfyContentClick and onShowMoreClick
                // have an effect only for feeds.
                when (val animation = uiState.animation) {
                    is Section.Grid -> renderAnimationGrid(
                        LayoutType.RAIL_1_1.gridColumnCount(
                            windowSizeClass
                        ), animation, onContentClick
                    )

                    is Section.Feed -> {
                        AnimationFeedView(
                            windowSizeClass = windowSizeClass,
                            animationFeed = animation,
                            onOnfyContentClick = onOnfyContentClick,
                            onContentClick = onContentClick,
                            onShowMoreClick = onShowMoreClick
                        )
                    }
                }
            }
        }
    }
}
