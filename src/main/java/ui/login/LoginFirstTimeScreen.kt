/*
 * Shows a help message and a full-width button that opens help, laid out in a padded column.
 * Before the layout, the composable registers an EventViewEffect, handing it a listener supplier
 * and a resource id. The column's padding combines the caller's outer padding, made safe for the
 * screen, with theme spacing. The button click passes the Context captured during composition to
 * onHelpClick.
 */
package ui.login

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.auth.errors.HelpIntents
import app.auth.theme.AppTheme
import app.authentication.DalreraAuthentication
import app.compose.textfield.PrimaryButton
import app.config2.ReportListener
import auth.ui.EventViewEffect
import auth.ui.UiText
import auth.ui.safeOuterPaddingValuesForScreen
import app.base.ResourceIds
import theme.LocalAuthentUiDimensions

/**
 * Every parameter has a default, so callers pass only what they override. By default the help
 * label comes from a string resource, a click starts the activity built by
 * HelpIntents.create(null), and the outer padding is zero.
 */
@Composable
fun LoginFirstTimeScreen(
    modifier: Modifier = Modifier,
    helpLabel: UiText = UiText.ResourceText(ResourceIds.j0),
    onHelpClick: (Context) -> Unit = { context ->
        context.startActivity(HelpIntents.create(null))
    },
    outerPadding: PaddingValues = PaddingValues(0.dp),
    reportListener: () -> ReportListener = {
        DalreraAuthentication.getInstance().authenticationCallback.primaryProvider
    },
    focusRequesterId: Int = ResourceIds.l
) {
    // Read here because the click lambda runs outside composition, where LocalContext cannot be
    // read.
    val context = LocalContext.current
    val padding = safeOuterPaddingValuesForScreen(outerPadding)
    // The listener is passed as a function, so the default DalreraAuthentication lookup runs only
    // when EventViewEffect invokes it.
    EventViewEffect(
        getEventRepository = reportListener,
        keyResId = focusRequesterId
    )

    // Lets the start and end insets resolve to the correct physical side in right-to-left layouts.
    val layoutDirection = LocalLayoutDirection.current
    val horizontalPadding = AppTheme.spacing().medium
    val verticalPadding = AppTheme.spacing()

    // Each side adds outer padding to theme spacing: medium at start and end, large at top and
    // bottom. For example, an outer start of 16dp with a medium spacing of 8dp gives 24dp at the
    // start.
    Column(
        modifier = modifier
            .padding(
                PaddingValues(
                    start = padding.value.calculateStartPadding(layoutDirection) + horizontalPadding,
                    top = padding.value.calculateTopPadding() + verticalPadding.large,
                    end = padding.value.calculateEndPadding(layoutDirection) + horizontalPadding,
                    bottom = padding.value.calculateBottomPadding() + verticalPadding.large)
            )
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The body text and the button label both format the resolved help label into a string, so
        // changing helpLabel changes both.
        Text(
            text = stringResource(ResourceIds.q, helpLabel.asString()),
            modifier = Modifier.padding(bottom = AppTheme.spacing().large),
            style = MaterialTheme.typography.bodyMedium
        )
        // fillMaxWidth comes before padding, so the button takes the column width minus twice the
        // horizontal margin from LocalAuthentUiDimensions.
        PrimaryButton(stringResource(ResourceIds.p, helpLabel.asString()), { onHelpClick.invoke(context) }, modifier = Modifier.fillMaxWidth().padding(horizontal = LocalAuthentUiDimensions.current.connectButtonHorizontalMargin, vertical = LocalAuthentUiDimensions.current.connectButtonVerticalMargin))
    }
}
