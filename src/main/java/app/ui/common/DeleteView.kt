/*
 * Shows a 56dp bar with a select-all/unselect-all button and a delete button that split the width
 * equally. A remembered flag decides which selection button is shown. Each click flips the flag
 * and then calls its callback, so the two labels take turns. The delete button is enabled only
 * while the caller passes checked as true. The flag never reads checked.
 */
package app.ui.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.base.ResourceIds
import app.theme3.Gen8ThemeAccess
import gen8.compose.custom.Gen8Button
import gen8.compose.custom.Gen8OutlinedButton

@Composable
fun DeleteView(
    checked: Boolean,
    onSelectAllClick: () -> Unit,
    onUnselectAllClick: () -> Unit,
    onDeleteClick: () -> Unit
) {
    // true while the "select all" action is offered, false while "unselect all" is
    val selectAllStatus = remember { mutableStateOf(true) }
    Row(
        modifier = Modifier
            .height(56.dp)
            .padding(
                horizontal = Gen8ThemeAccess.dimens.horizontalMargin
            ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // After "select all" is clicked the flag is false, so the next composition shows "unselect
        // all". Clicking that sets the flag back to true.
        if (selectAllStatus.value) {
            Gen8OutlinedButton(
                modifier = Modifier.weight(1f),
                onClick = {
                    selectAllStatus.value = false
                    onSelectAllClick()
                },
                text = stringResource(ResourceIds.selectAllLabel),
                isTextButton = true,
            )
        } else {
            Gen8OutlinedButton(
                modifier = Modifier.weight(1f),
                onClick = {
                    selectAllStatus.value = true
                    onUnselectAllClick()
                },
                text = stringResource(ResourceIds.unselectAllLabel),
                isTextButton = true,
            )
        }

        // This spacer has only start padding, so it adds an itemSpacing-wide gap between the two
        // weighted buttons.
        Spacer(Modifier.padding(start = Gen8ThemeAccess.dimens.itemSpacing))

        // Disabled while checked is false, so delete cannot be clicked until the caller reports a
        // checked state.
        Gen8Button(
            modifier = Modifier.weight(1f),
            onClick = onDeleteClick,
            text = stringResource(ResourceIds.deleteLabel),
            enabled = checked,
            isTextButton = true,
        )
    }
}
