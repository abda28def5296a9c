/*
 * Shows a scrollable confirmation screen after a successful password reset. It has a header row
 * with a success icon and title, a card with a message filled in with the brand name, and a
 * full-width primary button that calls the caller's onClick. The outer padding comes from a State
 * returned by safeOuterPaddingValuesForScreen. That value is both consumed as window insets and
 * applied as padding, and the theme's screen padding is added inside it.
 */
package resetpassword

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.auth.theme.AppTheme
import app.compose.textfield.PrimaryButton
import auth.ui.safeOuterPaddingValuesForScreen
import app.base.ResourceIds

/**
 * The values default of zero padding and the no-op onClick let the screen be composed with only a
 * brand, as in previews.
 */
@Composable
fun showScreen(
    brand: String,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(0.dp),
    onClick: () -> Unit = {}
) {
    // The holder is kept as a State and read only where it is used, so a change in the padding
    // recomposes the Column.
    val safePadding: State<PaddingValues> = safeOuterPaddingValuesForScreen(values)
    // Modifier order matters here: the scroll is applied before the padding, so the padding
    // scrolls with the content. The insets are consumed before the same amount is padded, so
    // inset-aware children do not add it a second time.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .consumeWindowInsets(readPadding(safePadding))
            .padding(readPadding(safePadding))
            .padding(
                horizontal = AppTheme.dimens.screenHorizontalPadding,
                vertical = AppTheme.dimens.screenVerticalPadding
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(vertical = AppTheme.dimens.verticalPadding),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The null contentDescription leaves the icon to accessibility as decoration, since
            // the title beside it carries the meaning.
            Icon(
                painter = painterResource(
                    AppTheme.images.successIcon
                ),
                contentDescription = null,
                tint = AppTheme.colors.iconTint
            )
            // The start padding keeps a gap between the title and the icon.
            Text(
                text = stringResource(ResourceIds.resetPasswordSucceedTitle),
                modifier = Modifier.padding(
                    start = AppTheme.dimens.horizontalPadding
                ),
                style = AppTheme.typography.bodyStyle
            )
        }
        Card(
            modifier = Modifier.padding(bottom = AppTheme.dimens.verticalPadding),
            shape = AppTheme.shapes.cardShape,
            colors = CardDefaults.cardColors(
                containerColor = AppTheme.colors.cardContainer
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = AppTheme.dimens.cardElevation
            )
        ) {
            // The brand fills both placeholders of the message.
            Text(
                text = stringResource(ResourceIds.resetPasswordSucceedMessage, brand, brand),
                modifier = Modifier.padding(
                    horizontal = AppTheme.dimens.horizontalPadding,
                    vertical = AppTheme.dimens.verticalPadding
                ),
                textAlign = TextAlign.Center
            )
        }
        // The vertical padding is applied before fillMaxWidth, so the button keeps its spacing
        // above and below while spanning the column's width.
        PrimaryButton(
            stringResource(ResourceIds.resetPasswordSucceedButton),
            onClick,
            Modifier
                .align(Alignment.CenterHorizontally)
                .padding(vertical = AppTheme.dimens.verticalPadding)
                .fillMaxWidth()
        )
    }
}

/**
 * Reading state.value here, during composition, subscribes the caller to later padding changes.
 */
private fun readPadding(state: State<PaddingValues>): PaddingValues {
    return state.value
}
