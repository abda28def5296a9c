/*
 * A single-line search text field whose text is held by the caller: each keystroke goes out
 * through onValueChange, and the field shows whatever value is passed back in. A clear icon
 * appears only while the value is non-empty and reports taps through onCloseIconClick, so clearing
 * the text is left to the caller. The keyboard's action button is set to Search, and pressing it
 * only hides the soft keyboard.
 */
package app.ui.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import app.base.ResourceIds
import app.theme3.Spacing

@Composable
fun ChannelTextFieldView(
    modifier: Modifier = Modifier,
    value: String,
    shape: Shape = TextFieldDefaults.shape,
    onValueChange: (String) -> Unit,
    onCloseIconClick: () -> Unit
) {

    // The controller is read here, during composition, so the onSearch lambda below can use it
    // later. It can be null, which is why the hide call uses a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    TextField(
        modifier = modifier.fillMaxWidth(),
        value = value,
        textStyle = MaterialTheme.typography.labelLarge,
        onValueChange = onValueChange,
        placeholder = { Text(text = stringResource(ResourceIds.searchPlaceholder)) },
        trailingIcon = {
            if (value.isNotEmpty()) {
                // Modifier order matters here. Because clickable comes before size and padding,
                // the tap area covers the whole 48dp box, while the padding only shrinks the drawn
                // glyph inside it.
                Icon(
                    imageVector = Icons.Outlined.Clear,
                    contentDescription = stringResource(ResourceIds.clearContentDescription),
                    modifier = Modifier
                        .clickable { onCloseIconClick() }
                        .size(48.dp)
                        .padding(Spacing.smallGap),
                    tint = MaterialTheme.colorScheme.tertiary
                )
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = {
            keyboardController?.hide()
        }),
        singleLine = true,
        shape = shape,
    )
}
