/*
 * Builds a modal promotion dialog in Compose, made of header artwork with a close button laid over
 * it, a centered text body and a confirm button, all styled from NpsThemeAccessors. The NpsDialog
 * overload that takes painters wraps them in a header lambda and passes that to the overload that
 * takes a header lambda. That overload fills the slots of NpsDialogInternal, which arranges them
 * inside the Dialog. Dismiss and promote default to the listener's onDismiss and onPromote. Every
 * text value and the close icon are nullable, and a null value leaves that element out.
 */
package app.nps

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.nps.ButtonElevationDefaults
import app.nps.NpsImages
import app.nps.NpsStrings

@Composable
internal fun NpsDialogHeaderBackground(
  backgroundImage: Painter? = painterResource(NpsImages.headerBackground),
  backgroundImageFallback: Painter? = painterResource(NpsImages.headerBackgroundFallback)
)
{
  // Each painter is checked on its own, so both images are drawn when both are non-null, one under
  // the other in the caller's Box. Passing null for one is the only way to show just the other. A
  // theme tint of Color.Unspecified means no ColorFilter is applied.
  if (backgroundImage != null)
  {
    Image(
      backgroundImage, contentDescription = null,
      modifier = Modifier.fillMaxWidth().aspectRatio(NpsThemeAccessors.displays.headerAspectRatio),
      contentScale = ContentScale.FillBounds,
      colorFilter = NpsThemeAccessors.colorScheme.headerImageTint
        .takeIf { it != Color.Unspecified }?.let { ColorFilter.tint(it) }
    )
  }
  if (backgroundImageFallback != null)
  {
    Image(
      backgroundImageFallback, contentDescription = null,
      modifier = Modifier.fillMaxWidth().height(NpsThemeAccessors.dimensions.headerImageHeight),
      contentScale = ContentScale.Fit
    )
  }
}

@Composable
private fun NpsDialogInternal(
  modifier: Modifier = Modifier, listener: NpsPromoteListener,
  onDismissRequest: () -> Unit = { listener.onDismiss() },
  headerBackground: @Composable BoxScope.() -> Unit,
  closeButton: @Composable BoxScope.() -> Unit,
  body: @Composable ColumnScope.() -> Unit,
  confirmButton: @Composable ColumnScope.() -> Unit
)
{
  // With dismissOnClickOutside false, a tap outside does nothing. A back press still reaches
  // onDismissRequest, because dismissOnBackPress keeps its default of true.
  Dialog(
    onDismissRequest, properties = DialogProperties(dismissOnClickOutside = false)
  ) {
    Surface(modifier = modifier, shape = NpsThemeAccessors.shapes.dialog,
      color = NpsThemeAccessors.colorScheme.dialogContainer,
      tonalElevation = NpsThemeAccessors.dimensions.dialogTonalElevation)
    {
      Column(horizontalAlignment = Alignment.CenterHorizontally)
      {
        // Header background with the close button drawn over it
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart)
        {
          // Later Box children draw on top, so the header must come first or it would cover the
          // close button.
          headerBackground()
          // The icon inside the close button reads LocalContentColor, so this provider sets the
          // color of the close icon.
          CompositionLocalProvider(
            LocalContentColor provides NpsThemeAccessors.colorScheme.closeButtonContent
          ) { closeButton() }
        }
        // Body and confirm button stack below the header in the centered column, in that order.
        body(); confirmButton()
      }
    }
  }
}

/**
 * The default arguments run during composition. The message default uses the messageWithName
 * format only for a non-blank name. For example, name = " " or null falls through to the plain
 * message resource.
 */
@Suppress("unused") @Composable
public fun NpsDialog(
  modifier: Modifier = Modifier, npsDialogActionListener: NpsPromoteListener, backgroundImage: Painter? =
    painterResource(NpsImages.headerBackground),
  backgroundImageFallback: Painter? = painterResource(NpsImages.headerBackgroundFallback),
  name: String? = null, title: String? = null, message: String? =
    name?.takeUnless { it.isBlank() }?.let { stringResource(NpsStrings.messageWithName, it) }
      ?: stringResource(NpsStrings.message),
  detail: String? = null, confirmText: String? =
    stringResource(NpsStrings.confirm), closeIcon: (@Composable () -> Unit)? = NpsDialogSingletons.lambda1,
  onDismiss: () -> Unit = { npsDialogActionListener.onDismiss() },
  onPromote: () -> Unit = { npsDialogActionListener.onPromote() }) =
  NpsDialog(
    modifier, npsDialogActionListener,
    headerBackground = { NpsDialogHeaderBackground(backgroundImage, backgroundImageFallback) },
    name = name, title = title, message = message, detail = detail, confirmText = confirmText,
    closeIcon = closeIcon, onDismiss = onDismiss, onPromote = onPromote
  )

@Composable
public fun NpsDialog(
  modifier: Modifier = Modifier, npsDialogActionListener: NpsPromoteListener,
  headerBackground: @Composable BoxScope.() -> Unit, name: String? = null,
  title: String? = null, message: String? =
    name?.takeUnless { it.isBlank() }?.let { stringResource(NpsStrings.messageWithName, it) }
      ?: stringResource(NpsStrings.message),
  detail: String? = null, confirmText: String? = stringResource(NpsStrings.confirm),
  closeIcon: (@Composable () -> Unit)? = NpsDialogSingletons.lambda2,
  onDismiss: () -> Unit = { npsDialogActionListener.onDismiss() },
  onPromote: () -> Unit = { npsDialogActionListener.onPromote() })
{
  // onDismiss serves both as the Dialog's dismiss request and as the close button's click, so a
  // back press and a close tap take the same path.
  NpsDialogInternal(
    modifier, npsDialogActionListener, onDismissRequest = onDismiss,
    headerBackground = headerBackground,
    closeButton = { NpsDialogCloseButton(closeIcon = closeIcon, onDismiss = onDismiss) },
    body = {
      CompositionLocalProvider(
        LocalContentColor provides NpsThemeAccessors.colorScheme.bodyContent
      ) { NpsDialogBody(title, message, detail) }
    },
    confirmButton = { NpsDialogConfirmButton(confirmText = confirmText, onConfirm = onPromote) }
  )
}

/**
 * The default message here comes from the defaultName resource rather than from a name argument. A
 * blank resource value selects the plain message and a non-blank one is formatted into
 * messageWithName.
 */
@Composable
public fun NpsDialogBody(
  title: String? = null,
  message: String? = stringResource(NpsStrings.defaultName).let { name ->
    if (!name.isBlank()) stringResource(NpsStrings.messageWithName, name) else stringResource(NpsStrings.message)
  },
  detail: String? = null
)
{
  // The top paddings of 35, 13 and 10 dp space the title, message and detail. A null element takes
  // its spacing with it, so the next element moves up.
  title?.let {
    Text(
      text = title, modifier = Modifier.padding(top = 35.dp)
        .padding(horizontal = NpsThemeAccessors.dimensions.bodyHorizontalPadding),
      textAlign = TextAlign.Center, style = NpsThemeAccessors.typography.title
    )
  }
  message?.let {
    Text(
      text = message, modifier = Modifier.padding(top = 13.dp)
        .padding(horizontal = NpsThemeAccessors.dimensions.bodyHorizontalPadding),
      textAlign = TextAlign.Center, style = NpsThemeAccessors.typography.message,
    )
  }
  detail?.let {
    Text(
      text = detail, modifier = Modifier.padding(top = 10.dp)
        .padding(horizontal = NpsThemeAccessors.dimensions.bodyHorizontalPadding),
      textAlign = TextAlign.Center, style = NpsThemeAccessors.typography.title,
    )
  }
}

@Composable
public fun BoxScope.NpsDialogCloseButton(
  closeIcon: (@Composable () -> Unit)? = NpsDialogSingletons.lambda3,
  onDismiss: () -> Unit
)
{
  // With a null closeIcon, no button is composed, and dismissal is then reachable only through the
  // dialog's own dismiss request. align(TopEnd) works because the receiver is BoxScope, which pins
  // the button to the header's top right.
  closeIcon?.let { icon ->
    IconButton(
      onDismiss,
      modifier = Modifier.padding(12.dp).size(NpsThemeAccessors.dimensions.closeButtonSize).align(Alignment.TopEnd),
      content = icon
    )
  }
}

@Composable
public fun NpsDialogConfirmButton(confirmText: String? = stringResource(NpsStrings.confirm), onConfirm: () -> Unit) {
  // With a null confirmText, the button is omitted entirely and onConfirm cannot be triggered from
  // this composable.
  confirmText?.let {
    Button(
      onClick = onConfirm, shape = NpsThemeAccessors.shapes.button,
      modifier = Modifier.padding(
        horizontal = NpsThemeAccessors.dimensions.buttonHorizontalPadding,
        vertical = NpsThemeAccessors.dimensions.buttonVerticalPadding
      ).let { mod ->
        NpsThemeAccessors.displays.buttonFillMaxWidth.takeIf { it }?.let { mod.then(Modifier.fillMaxWidth()) } ?: mod
      }.defaultMinSize(
        minWidth = NpsThemeAccessors.dimensions.buttonMinWidth,
        minHeight = NpsThemeAccessors.dimensions.buttonMinHeight
      ), colors = ButtonDefaults.buttonColors(
        containerColor = NpsThemeAccessors.colorScheme.buttonContainer,
        contentColor = NpsThemeAccessors.colorScheme.buttonContent,
        disabledContainerColor = NpsThemeAccessors.colorScheme.buttonDisabledContainer,
        disabledContentColor = NpsThemeAccessors.colorScheme.buttonDisabledContent
      ), elevation = ButtonElevationDefaults.elevation(
        NpsThemeAccessors.dimensions.buttonElevation
      ), contentPadding = PaddingValues(
        horizontal = NpsThemeAccessors.dimensions.buttonContentHorizontalPadding,
        vertical = NpsThemeAccessors.dimensions.buttonContentVerticalPadding
      )
    ) {
      // confirmText is smart-cast to non-null here because it is a parameter checked by the
      // enclosing let. It is passed through applyAllCaps before display.
      Text(text = confirmText.applyAllCaps(), style = NpsThemeAccessors.typography.button)
    }
  }
}
