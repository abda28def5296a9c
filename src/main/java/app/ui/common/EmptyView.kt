/*
 * Renders a centered placeholder for screens with nothing to show: a message string and, when an
 * icon resource is given, an icon below it.
 */
package app.ui.common

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import app.theme3.Spacing

@Composable
fun EmptyView(
  @StringRes messageRes: Int,
  modifier: Modifier = Modifier,
  @DrawableRes iconRes: Int? = null,
  tinted: Boolean = true,
) {
  // Fills all available space, so the centered arrangement places the content in the middle of
  // whatever area the caller's modifier allows.
  Column(
    modifier = modifier
      .fillMaxSize()
      .padding(Spacing.mediumGap),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Text(
      text = stringResource(messageRes),
      style = MaterialTheme.typography.bodyMedium,
      textAlign = TextAlign.Center,
    )

    // Skipped entirely when iconRes is null, which leaves only the message.
    iconRes?.let {
      // With tinted false the tint is Color.Unspecified, so the drawable keeps its own colors
      // instead of taking the onBackground color.
      Icon(
        painter = painterResource(it),
        contentDescription = null,
        modifier = Modifier.padding(top = Spacing.mediumGap),
        tint = if (tinted) MaterialTheme.colorScheme.onBackground else Color.Unspecified,
      )
    }
  }
}
