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
import button.primaryButton
import insets.safeOuterPaddingValuesForScreen
import res.ResourceIds

/**
 * With the default onClick the button does nothing, so callers must pass a handler to leave this
 * screen.
 */
@Composable
fun showScreen(
    brand: String,
    modifier: Modifier = Modifier,
    values: PaddingValues = PaddingValues(0.dp),
    onClick: () -> Unit = {}
) {
    val safePadding: State<PaddingValues> = safeOuterPaddingValuesForScreen(values)
    // Order matters: the scroll sits outside the padding, so the insets and screen padding scroll
    // with the content. The insets are consumed before they are applied, so nested content does
    // not add the same insets a second time.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .consumeWindowInsets(readPadding(safePadding))
            .padding(readPadding(safePadding))
            .padding(
                horizontal = AppTheme.getDimens().getScreenHorizontalPadding(),
                vertical = AppTheme.getDimens().getScreenVerticalPadding()
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.padding(vertical = AppTheme.getDimens().getVerticalPadding()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon is decorative: the title text next to it carries the meaning, so screen
            // readers skip the icon.
            Icon(
                painter = painterResource(
                    AppTheme.getImages().getSuccessIcon()
                ),
                contentDescription = null,
                tint = AppTheme.getColors().getIconTint()
            )
            Text(
                text = stringResource(ResourceIds.resetPasswordSucceedTitle),
                modifier = Modifier.padding(
                    start = AppTheme.getDimens().getHorizontalPadding()
                ),
                style = AppTheme.getTypography().bodyStyle
            )
        }
        Card(
            modifier = Modifier.padding(bottom = AppTheme.getDimens().getVerticalPadding()),
            shape = AppTheme.getShapes().getCardShape(),
            colors = CardDefaults.cardColors(
                containerColor = AppTheme.getColors().getCardContainer()
            ),
            elevation = CardDefaults.cardElevation(
                defaultElevation = AppTheme.getDimens().getCardElevation()
            )
        ) {
            // The brand fills both placeholders of the message.
            Text(
                text = stringResource(ResourceIds.resetPasswordSucceedMessage, brand, brand),
                modifier = Modifier.padding(
                    horizontal = AppTheme.getDimens().getHorizontalPadding(),
                    vertical = AppTheme.getDimens().getVerticalPadding()
                ),
                textAlign = TextAlign.Center
            )
        }
        // The vertical padding comes before fillMaxWidth, so the spacing sits outside the button's
        // full-width bounds.
        primaryButton(
            stringResource(ResourceIds.resetPasswordSucceedButton),
            onClick,
            Modifier
                .align(Alignment.CenterHorizontally)
                .padding(vertical = AppTheme.getDimens().getVerticalPadding())
                .fillMaxWidth()
        )
    }
}

/**
 * Reading the value here, during composition, subscribes this screen to the State, so it
 * recomposes whenever the safe padding changes.
 */
private fun readPadding(state: State<PaddingValues>): PaddingValues {
    return state.value
}
