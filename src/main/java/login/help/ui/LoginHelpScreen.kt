/*
 * Renders a scrolling help screen from a list of string resource ids, one row per entry.
 * LoginHelpScreen adds the scaffold's insets to theme margins and passes the list to
 * buildHelpTextItems, which picks heading or body style by position. Entries that are null or 0
 * become a blank spacer instead of text.
 */
package login.help.ui

import androidx.annotation.StringRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.theme.AppTheme
import auth.ui.safeOuterPaddingValuesForScreen

// Resource id that marks an entry without text.
private val NO_RES_ID = 0

@Composable
internal fun LoginHelpScreen(
    modifier: Modifier = Modifier,
    @StringRes helpTextResIdList: List<Int?>,
    paddingValues: PaddingValues = PaddingValues(0.dp),
) {
    // Each side of contentPadding is this inset plus a theme dimension: horizontal margin at start
    // and end, simple10 at top and bottom.
    val scaffoldConsumedPaddingValues by safeOuterPaddingValuesForScreen(paddingValues)
    val contentPadding = PaddingValues(
        start =
        (scaffoldConsumedPaddingValues.calculateStartPadding(LocalLayoutDirection.current)
                + AppTheme.dimens().horizontalMargin()),
        top = scaffoldConsumedPaddingValues.calculateTopPadding() + AppTheme.dimens().simple10,
        end = scaffoldConsumedPaddingValues.calculateEndPadding(LocalLayoutDirection.current)
                + AppTheme.dimens().horizontalMargin(),
        bottom = scaffoldConsumedPaddingValues.calculateBottomPadding() + AppTheme.dimens().simple10,
    )

    LazyColumn(
        modifier = modifier,
        contentPadding = contentPadding,
    ) {
        buildHelpTextItems(helpTextResIdList = helpTextResIdList)
    }
}

private fun LazyListScope.buildHelpTextItems(
    @StringRes helpTextResIdList: List<Int?>,
) {
    // Positions 0, 2, 4 count as isOddIndex here and get heading style with no gap below.
    // Positions 1, 3, 5 get body style with a simple10 gap, except the final entry, which gets no
    // gap. For four ids this gives heading, body plus gap, heading, body.
    itemsIndexed(helpTextResIdList) { index, resId ->
        val isOddIndex = index % 2 == 0
        val isLastOne = index + 1 == helpTextResIdList.size
        // Both null and NO_RES_ID map to null here, so stringResource is never called with 0.
        val text = resId?.takeIf { it != NO_RES_ID }

        var componentAdded = false

        text?.let { notNullStrResId ->
            componentAdded = true
            Text(
                text = stringResource(notNullStrResId),
                modifier = Modifier.padding(
                    bottom = if (isLastOne || isOddIndex) {
                        0.dp
                    } else {
                        AppTheme.dimens().simple10
                    },
                ),
                style = if (isOddIndex) {
                    AppTheme.typography().headingStyle()
                } else {
                    AppTheme.typography().bodyStyle()
                },
            )
        }

        // Composable - fallback
        if (!componentAdded) {
            Spacer(modifier = Modifier.padding(bottom = AppTheme.dimens().simple10))
        }
    }
}
