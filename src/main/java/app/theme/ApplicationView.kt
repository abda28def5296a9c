/*
 * Shows a screen that lists applications from `ApplicationViewModel`, with a brand header above
 * the list. A view event is reported once when the screen enters composition. The list data comes
 * from LiveData observed as Compose state and is passed to `buildApplicationList`, which adds one
 * `ApplicationItem` row per application. Tapping a row sends the host activity and that
 * application back to the view model's `openApplication`.
 */
package app.theme

import util.ActivityResolver
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import com.dalrera.android.services.common.api.data.Event
import com.dalrera.android.services.core.sfr.model.Application
import core.sfr.DalreraCoreSfr
import app.player.AppStrings

/**
 * One list row: the icon on the left, then the name, an optional description and a fixed action
 * label stacked in a column, with the whole row acting as a single click target.
 */
@Composable
private fun ApplicationItem(
    application: Application,
    action: () -> Unit
) {
    // Blank descriptions are hidden; a non-blank one is shown untrimmed
    val description = remember(application.description) {
        // The trim predicate `it <= ' '` treats space and every control character as blank, so
        // "\t\n " trims to empty and gives null. Keying `remember` on the description means this
        // is recomputed only when the description changes.
        application.description.takeIf { text -> text.trim { it <= ' ' }.isNotEmpty() }
    }
    Row(
        modifier = Modifier
            .clickable { action() }
            .padding(horizontal = ApplicationTheme.dimensions.getItemHorizontalMargin())
            .heightIn(min = 100.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // A null contentDescription marks the icon as decorative for accessibility, and Coil loads
        // it from the URL asynchronously.
        AsyncImage(
            model = application.appIconUrl,
            contentDescription = null,
            modifier = Modifier
                .padding(top = ApplicationTheme.dimensions.getItemTopMargin())
                .size(ApplicationTheme.dimensions.getItemImageSize())
        )
        // Weight 1f gives the text column all the width left after the fixed-size icon.
        Column(
            modifier = Modifier
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = ApplicationTheme.dimensions.getItemTextStartMargin(), top = ApplicationTheme.dimensions.getItemTopMargin()),
                text = application.appName,
                style = ApplicationTheme.typography.getItemTitle(),
                color = ApplicationTheme.colors.getSecondary()
            )
            // With a null description nothing is emitted, so the action label sits directly under
            // the name.
            description?.let {
                Text(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = ApplicationTheme.dimensions.getItemTextStartMargin()),
                    text = it,
                    style = ApplicationTheme.typography.getItemText(),
                    color = ApplicationTheme.colors.getBackground()
                )
            }
            // Every row shows the same label from the string resource, whatever the application
            // is.
            Text(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = ApplicationTheme.dimensions.getItemTextStartMargin()),
                text = stringResource(id = AppStrings.itemActionLabel),
                style = ApplicationTheme.typography.getItemAction(),
                color = ApplicationTheme.colors.getSurface()
            )
        }
    }
}

@Composable
fun ApplicationView(
    brandName: String
) {
    val context = LocalContext.current
    val viewModel = viewModel<ApplicationViewModel>()
    // `remember` keeps the same LiveData across recompositions, so `getApplications` is not called
    // again and the observed state is not reset on each redraw.
    val applicationsData = remember { viewModel.getApplications() }
    // Until the LiveData emits its first value, the list renders as empty.
    val applications = applicationsData.observeAsState(initial = emptyList())
    // The `Unit` key runs this once per entry into composition. It uses `context.getString`
    // because `stringResource` can only be called from composable code, not from inside the
    // effect's coroutine.
    LaunchedEffect(key1 = Unit, block = {
        DalreraCoreSfr.getInstance().callback.reportListener.onEvent(
            Event.newBuilder()
                .typeView()
                .key(context.getString(AppStrings.trackingViewKey))
                .build()
        )
    })
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The header is formatted from the format resource with `brandName` and the detail string
        // as its arguments.
        Text(
            modifier = Modifier
                .padding(horizontal = ApplicationTheme.dimensions.getHeaderTextHorizontalMargin(), vertical = ApplicationTheme.dimensions.getHeaderTextVerticalMargin()),
            text = stringResource(AppStrings.headerFormat, brandName, stringResource(id = AppStrings.headerDetail)),
            textAlign = TextAlign.Center,
            style = ApplicationTheme.typography.getTitle(),
            color = ApplicationTheme.colors.getPrimary()
        )
        LazyColumn {
            buildApplicationList(applications, viewModel, context)
        }
    }
}

/**
 * It takes the `State` itself and reads `.value` here, so the list is rebuilt whenever the
 * observed list changes.
 */
private fun LazyListScope.buildApplicationList(
    applications: State<List<Application>>,
    viewModel: ApplicationViewModel,
    context: Context,
) {
    // No key is given, so rows are identified by their position in the list.
    items(applications.value) { application ->
        ApplicationItem(application) {
            // The activity is looked up from the context at click time, not when the list is
            // built.
            viewModel.openApplication(ActivityResolver.findActivity(context), application)
        }
    }
}
