/*
 * Holds a reusable lazy-list item that shows the select-provider subtitle as a full-width content
 * subtitle.
 */
package provider

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.base.ResourceIds
import app.offers.ui.ContentSubTitle

object SelectProviderLambdas {

    /**
     * Kept as an object property so every caller passes the same lambda instance; the text is read
     * from resources when composed, with 2 dp above and 6 dp below.
     */
    val composableLambda: @Composable LazyItemScope.() -> Unit = {
        ContentSubTitle(
            modifier = Modifier
                .padding(top = 2.dp, bottom = 6.dp)
                .fillMaxWidth(),
            subTitle = stringResource(ResourceIds.select_provider_subtitle)
        )
    }

}
