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
import app.gen8.channel.Gen8Channel as ChannelItem
import app.ui.common.showErrorView
import gen8.compose.custom.LoadingIndicator

/**
 * Shows one of three states: a loading indicator, an error view whose retry calls onRetryClick, or
 * the loaded section.
 */
@Composable
fun AnimationView(
    windowSizeClass: WindowSizeClass,
    uiState: AnimationUiState,
    onOnfyContentClick: (ChannelItem, Int) -> Unit,
    onContentClick: (ChannelItem) -> Unit,
    onShowMoreClick: (Section.Feed, Int, Int) -> Unit,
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
                // A Grid section uses the column count of a 1:1 rail for the current window size.
                // A Feed section gets the feed view, which alone uses the Onfy and show-more
                // callbacks.
                when (val animation = uiState.animation) {
                    is Section.Grid -> renderAnimationGrid(
                        gridColumnCount(
                            LayoutType.RAIL_1_1,
                            windowSizeClass
                        ), animation, onContentClick
                    )

                    is Section.Feed -> {
                        animationFeedView(
                            windowSizeClass = windowSizeClass,
                            animation = animation,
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
