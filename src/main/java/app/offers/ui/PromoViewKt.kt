/*
 * Renders a small promotional badge: the localized promo label drawn as bold 14sp text in the
 * theme's promo colours, over a background in the given shape, which defaults to corners rounded
 * by 4dp.
 */
package app.offers.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.base.ResourceIds
import app.theme3.AppFonts
import app.theme3.Gen8ThemeAccess
import java.util.Locale

@Composable
fun PromoView(modifier: Modifier = Modifier, shape: Shape = RoundedCornerShape(4.dp)) {
    Text(
        stringResource(ResourceIds.promoLabel).uppercase(Locale.getDefault()),
        modifier = modifier
            .background(Gen8ThemeAccess.colors.promoBackground, shape)
            .padding(6.dp, 2.dp),
        color = Gen8ThemeAccess.colors.promoOnBackground, style = TextStyle(
            fontFamily = AppFonts.defaultFontFamily(),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
    )
}
