/*
 * Draws parts of a login form in Compose: a single-line outlined text field stacked in a Column
 * above clickable suggestion rows, and a thin separator for a field's trailing area. The caller
 * owns all state. The text, the suggestion list and the focus and enabled flags are passed in, and
 * changes come back only through onValueChanged and onSuggestionClicked. The caller must therefore
 * feed the new value back in for the field to show it.
 */
package login.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A text field with, below it, the suggestions matching what was typed; choosing one hands it to
 * [onSuggestionClicked]. Suggestions show only while the field [isEnabled] and [isFocused].
 */
@Composable
fun <T> drawDropdownField(
    value: String,
    onValueChanged: (String) -> Unit,
    suggestions: List<T>,
    onSuggestionClicked: (T) -> Unit,
    suggestionText: (T) -> String,
    labelComposable: (@Composable () -> Unit)?,
    placeholderResId: String?,
    isFocused: Boolean,
    isEnabled: Boolean,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions.Default,
    leadingIcon: @Composable () -> Unit,
    trailingIcon: @Composable () -> Unit,
) {
    Column(modifier = modifier) {
        // The field fills the Column's width. placeholderResId is shown as plain text just as
        // given, and no placeholder slot is set when it is null.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChanged,
            modifier = Modifier.fillMaxWidth(),
            label = labelComposable,
            placeholder = placeholderResId?.let { { Text(it) } },
            singleLine = true,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
        )
        // Both flags must hold. A disabled or unfocused field shows no rows even when suggestions
        // is non-empty, and an empty list draws nothing below the field.
        if (isFocused && isEnabled) {
            // Rows are drawn in list order. The click area includes the padding, because clickable
            // comes before padding in the modifier chain.
            suggestions.forEach { suggestion ->
                Text(
                    text = suggestionText(suggestion),
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onSuggestionClicked(suggestion) }
                        .padding(vertical = 8.dp, horizontal = 12.dp)
                )
            }
        }
    }
}

/**
 * The thin vertical line between the login text and the icons at the end of the field.
 */
@Composable
fun TrailingSeparator(modifier: Modifier = Modifier) {
    // A Box 1 dp wide and 24 dp high, painted with the theme's outline colour and holding no
    // content.
    androidx.compose.foundation.layout.Box(
        modifier = modifier
            .width(1.dp)
            .height(24.dp)
            .background(MaterialTheme.colorScheme.outline)
    )
}
