package app.ui.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.base.ResourceIds
import app.core.DateUtils
import app.offer.quality.PurchaseMode
import app.offers.ui.PromoView

/**
 * The promotion block of an offer: the promo badge, the promotion's title and description, its
 * end date and, for a limited promotion, how many uses it allows and how many are left (worded
 * for the purchase mode, null when the offer both rents and sells).
 */
@Composable
fun PromotionUi(
    modifier: Modifier = Modifier,
    purchaseMode: PurchaseMode?,
    data: PromoDetailsViewData,
) {
    val context = LocalContext.current
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        PromoView()
        data.title?.let { Text(text = it, style = MaterialTheme.typography.titleSmall) }
        data.description?.let { Text(text = it, style = MaterialTheme.typography.bodySmall) }
        data.untilDate?.let {
            Text(
                text = stringResource(ResourceIds.availability_until_time, DateUtils.formatDate(context, it)),
                style = MaterialTheme.typography.bodySmall,
            )
        }
        data.availability?.let {
            Text(text = it.getAvailabilityUnitsText(purchaseMode), style = MaterialTheme.typography.bodySmall)
        }
    }
}
