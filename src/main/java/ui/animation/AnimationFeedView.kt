/*
 * Renders a vertically scrolling animation feed made of an optional header item followed by one
 * item per rail. AnimationFeedView measures its space with BoxWithConstraints and passes that
 * scope into buildFeedItems. buildFeedItems sizes each rail from the window size class and the
 * measured maximum width. The click callbacks are handed unchanged to the child views.
 */
package ui.animation

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.windowsizeclass.WindowSizeClass
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.browse.Section
import app.extension.SpotLayoutExtension.gridRowCount
import app.theme3.Spacing
import app.theme3.computeItemWidth
import app.content.LayoutType
import com.dalrera.android.tv.gen8.model.Action
import com.dalrera.android.tv.gen8.model.Content
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.model.Program
import org.slf4j.Logger
import org.slf4j.LoggerFactory

private val LOGGER: Logger = LoggerFactory.getLogger("AnimationFeedView")

@Composable
fun AnimationFeedView(
    windowSizeClass: WindowSizeClass,
    animationFeed: Section.Feed,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action, LayoutType) -> Unit,
    modifier: Modifier = Modifier
) {
    // The BoxWithConstraints scope provides the maxWidth that buildFeedItems later uses to compute
    // each rail's item width.
    BoxWithConstraints(
        modifier = modifier.fillMaxHeight()
    ) {
        LazyColumn(
            modifier = Modifier,
            contentPadding = PaddingValues(0.dp, 0.dp, 0.dp, Spacing.mediumGap)
        ) {
            buildFeedItems(
                windowSizeClass,
                animationFeed,
                onOnfyContentClick,
                this@BoxWithConstraints,
                onContentClick,
                onShowMoreClick
            )
        }
    }
}

private fun LazyListScope.buildFeedItems(
    windowSizeClass: WindowSizeClass,
    animationFeed: Section.Feed,
    onOnfyContentClick: (Channel, Program?) -> Unit,
    boxWithConstraints: BoxWithConstraintsScope,
    onContentClick: (Content) -> Unit,
    onShowMoreClick: (String, Action, LayoutType) -> Unit,
) {
    // When header is null no header item is emitted, and the list begins directly with the rails.
    animationFeed.header?.let { onfy ->
        item {
            AnimationOnfyView(
                animationOnfy = onfy,
                stacked = windowSizeClass.widthSizeClass != WindowWidthSizeClass.Expanded,
                onOnfyContentClick = onOnfyContentClick
            )
        }
    }
    val rails = animationFeed.rails
    itemsIndexed(
        items = rails,
        key = { index, rail -> "$index-${rail.id}" }
    ) { _, rail ->
        val rows = rail.layout.gridRowCount(windowSizeClass)
        AnimationRailView(
            animationRail = rail,
            fakeItemCount = rows,
            ratio = computeItemWidth(boxWithConstraints.maxWidth, rows),
            onContentClick = onContentClick,
            onShowMoreClick = onShowMoreClick
        )
    }
}
