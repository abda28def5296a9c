/*
 * Shows a full-window dialog that asks for a score from 0 to 10 and an optional comment, and
 * reports the outcome to an NpsResponseListener. NpsScreenDialog holds the only state, the chosen
 * score and the comment. NpsScreenScale gets the score passed in and sends taps back through
 * onSelect, which writes the state and causes a recomposition. Submit stays disabled until a score
 * exists, then passes the score and comment text to onOptionSelected. The close icon and the
 * dialog's own dismiss request both go to onDismiss.
 */
package app.nps

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ui.R
import androidx.compose.material3.ButtonDefaults.buttonElevation

/**
 * The title comes from messageContext, and the listener gets either a dismiss or a submit. The
 * Dialog stays on screen as long as this composable is composed, so hiding it after onDismiss or
 * onOptionSelected is up to the caller.
 */
@Composable
fun NpsScreenDialog(
    modifier: Modifier = Modifier,
    npsScreenActionListener: NpsResponseListener,
    messageContext: String? = null
) {
    // Null means no score has been picked yet. The same value picks the highlighted cell in
    // NpsScreenScale and sets whether Submit is enabled. It is kept with remember, so it survives
    // recomposition but resets when the dialog leaves composition.
    var selectedScore by remember { mutableStateOf<Int?>(null) }
    // A TextFieldValue holds the cursor and selection along with the text, which keeps the caret
    // in place while typing. Only its text is ever sent to the listener.
    var citation by remember { mutableStateOf(TextFieldValue()) }

    // Turning off the platform default width lets the Surface's fillMaxSize cover the whole window
    // instead of the narrower standard dialog width.
    val dialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    )

    // Back presses and taps outside arrive here and are sent to the same onDismiss as the close
    // icon, so the listener cannot tell them apart.
    Dialog(onDismissRequest = { npsScreenActionListener.onDismiss() }, properties = dialogProperties) {
        Surface(
            modifier = modifier.fillMaxSize(),
            color = NpsThemeAccessors.colorScheme.background(),
        ) {
            // Scrolling lets the score, labels and text field stay reachable when the content is
            // taller than the window, for example while the keyboard is open.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
            ) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = HEADER_MIN_HEIGHT),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CompositionLocalProvider(LocalContentColor provides NpsThemeAccessors.colorScheme.textSecondary()) {
                        IconButton(
                            onClick = { npsScreenActionListener.onDismiss() },
                            modifier = Modifier.size(NpsThemeAccessors.dimensions.iconButtonSize())
                        ) {
                            Icon(
                                painter = painterResource(id = R.drawable.nps_ic_close_24),
                                contentDescription = stringResource(id = R.string.nps_close),
                                tint = NpsThemeAccessors.colorScheme.textTertiary()
                            )
                        }
                    }
                    // A null, empty or whitespace-only messageContext, such as "" or "   ", gives
                    // the generic description. Any other value is passed as the format argument of
                    // the dialog title string.
                    Text(
                        text = if (messageContext.isNullOrBlank()) {
                            stringResource(
                                R.string.nps_description
                            )
                        } else {
                            stringResource(R.string.nps_dialog_title, messageContext)
                        },
                        modifier = Modifier,
                        color = NpsThemeAccessors.colorScheme.textPrimary(),
                        style = NpsThemeAccessors.typography.title(),
                    )
                }

                HorizontalDivider(
                    color = NpsThemeAccessors.colorScheme.divider()
                )

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(NpsThemeAccessors.dimensions.contentPadding()),
                    verticalArrangement = Arrangement.spacedBy(NpsThemeAccessors.dimensions.contentSpacing())
                ) {
                    Text(
                        text = stringResource(R.string.nps_where_are_you_today),
                        color = NpsThemeAccessors.colorScheme.textPrimary(),
                        style = NpsThemeAccessors.typography.question()
                    )

                    // This nested Column keeps the scale and its three labels touching, so the
                    // outer spacedBy gap falls only around the pair as a whole.
                    Column {
                        // Each tap replaces the score. Tapping the selected cell again sends the
                        // same value, so a score cannot be cleared once chosen.
                        NpsScreenScale(selectedScore) {
                            selectedScore = it
                        }

                        CompositionLocalProvider(LocalContentColor provides NpsThemeAccessors.colorScheme.textTertiary()) {
                            // SpaceBetween puts the first label at the start and the last at the
                            // end, with the middle one between them. This lines the labels up
                            // roughly with the low end, middle and high end of the scale.
                            Row(
                                modifier = Modifier
                                    .background(Color.Transparent)
                                    .padding(horizontal = NpsThemeAccessors.dimensions.contentSpacing())
                                    .fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween,
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                Text(
                                    text = stringResource(R.string.nps_unlikely),
                                    style = NpsThemeAccessors.typography.scale()
                                        .copy(color = NpsThemeAccessors.colorScheme.textSecondary())
                                )
                                Text(
                                    stringResource(R.string.nps_neutral),
                                    style = NpsThemeAccessors.typography.scale()
                                        .copy(color = NpsThemeAccessors.colorScheme.textSecondary())
                                )
                                Text(
                                    stringResource(R.string.nps_likely),
                                    style = NpsThemeAccessors.typography.scale()
                                        .copy(color = NpsThemeAccessors.colorScheme.textSecondary())
                                )
                            }
                        }
                    }

                    HorizontalDivider(
                        color = NpsThemeAccessors.colorScheme.divider()
                    )

                    Text(
                        text = stringResource(R.string.nps_reason),
                        modifier = Modifier,
                        color = NpsThemeAccessors.colorScheme.textPrimary(),
                        style = NpsThemeAccessors.typography.label()
                    )

                    // A change that would go past COMMENT_MAX_CHARACTER is dropped whole rather
                    // than cut short. For example, pasting into a 4,990-character comment so that
                    // it reaches 5,001 characters leaves the previous 4,990 in place.
                    OutlinedTextField(
                        modifier = Modifier.fillMaxWidth(),
                        value = citation,
                        // Input beyond the maximum comment length is ignored
                        onValueChange = { if (it.text.length <= COMMENT_MAX_CHARACTER) citation = it },
                        placeholder = {
                            Text(
                                text = stringResource(R.string.nps_help_us),
                                color = NpsThemeAccessors.colorScheme.textTertiary(),
                                style = NpsThemeAccessors.typography.placeholder()
                            )
                        },
                        colors = OutlinedTextFieldDefaults.colors(
                            unfocusedTextColor = NpsThemeAccessors.colorScheme.fieldText(),
                            focusedTextColor = NpsThemeAccessors.colorScheme.fieldText(),
                            unfocusedPlaceholderColor = NpsThemeAccessors.colorScheme.fieldPlaceholder(),
                            focusedPlaceholderColor = NpsThemeAccessors.colorScheme.fieldPlaceholder(),
                            unfocusedContainerColor = NpsThemeAccessors.colorScheme.fieldContainer(),
                            focusedContainerColor = NpsThemeAccessors.colorScheme.fieldContainer(),
                            focusedBorderColor = NpsThemeAccessors.colorScheme.fieldFocusedBorder(),
                            unfocusedBorderColor = NpsThemeAccessors.colorScheme.fieldBorder()
                        )
                    )
                }

                Spacer(modifier = Modifier.weight(1f))
                // enabled and onClick both check selectedScore. The let in onClick makes sure a
                // null score never reaches onOptionSelected. The comment is sent exactly as typed,
                // untrimmed, and is an empty string if the field was left blank.
                Button(
                    modifier = Modifier
                        .padding(8.dp)
                        .fillMaxWidth()
                        .defaultMinSize(
                            minWidth = NpsThemeAccessors.dimensions.buttonMinWidth(),
                            minHeight = NpsThemeAccessors.dimensions.buttonMinHeight()
                        ),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = NpsThemeAccessors.colorScheme.buttonContainer(),
                        contentColor = NpsThemeAccessors.colorScheme.buttonContent(),
                        disabledContainerColor = NpsThemeAccessors.colorScheme.buttonDisabledContainer(),
                        disabledContentColor = NpsThemeAccessors.colorScheme.buttonDisabledContent()
                    ),
                    shape = NpsThemeAccessors.shapes.button(),
                    elevation = buttonElevation(NpsThemeAccessors.dimensions.buttonElevation()),
                    enabled = selectedScore != null,
                    contentPadding = PaddingValues(
                        horizontal = NpsThemeAccessors.dimensions.buttonHorizontalPadding(),
                        vertical = NpsThemeAccessors.dimensions.buttonVerticalPadding()
                    ),
                    onClick = {
                        selectedScore?.let { score ->
                            npsScreenActionListener.onOptionSelected(score, citation.text)
                        }
                    },
                ) {
                    // A long localized label stays on one line and ends with an ellipsis instead
                    // of making the button taller.
                    Text(
                        text = stringResource(R.string.nps_submit),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}

/**
 * This composable holds no state of its own. It draws one cell per score from 0 through MAX_SCORE,
 * all of equal width through weight(1f), and calls onSelect with a cell's number when that cell is
 * tapped.
 */
@Composable
fun NpsScreenScale(
    selectedScore:Int?,
    onSelect: (Int) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(1.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The range is inclusive, so with MAX_SCORE at 10 the loop draws 11 cells, numbered 0
        // through 10.
        for (i in 0..MAX_SCORE) {
            // The i branch matches only when selectedScore equals this cell's number. A null score
            // matches no cell, so every cell then uses the plain background.
            val backgroundColor = when (selectedScore) {
                i -> NpsThemeAccessors.colorScheme.scaleSelectedBackground()
                else -> NpsThemeAccessors.colorScheme.scaleBackground()
            }

            // Because background comes before clickable, the press ripple is drawn on top of the
            // cell's fill. heightIn keeps each cell at least 36dp tall even when its number is
            // short.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 36.dp)
                    .background(backgroundColor)
                    .clickable {
                        // Each iteration of a Kotlin for loop has its own i, so every cell's
                        // lambda reports its own number and not the final loop value.
                        onSelect(i)
                    },
                contentAlignment = Alignment.Center
            ) {
                // The text color follows the same selected test as the background, so the selected
                // and plain text colors each sit on their matching fill.
                val typography = when (selectedScore) {
                    i -> NpsThemeAccessors.typography.scale().copy(color = NpsThemeAccessors.colorScheme.scaleSelectedText())
                    else -> NpsThemeAccessors.typography.scale().copy(color = NpsThemeAccessors.colorScheme.scaleText())
                }

                Text(
                    text = i.toString(),
                    style = typography,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * The limit is checked against String.length, which counts UTF-16 code units. A character outside
 * the Basic Multilingual Plane, such as many emoji, therefore counts as two.
 */
private const val COMMENT_MAX_CHARACTER = 5000
/**
 * MAX_SCORE is the inclusive top of the scale, and 0 is fixed as the bottom. Changing it changes
 * the cell count and the largest score that can reach onOptionSelected.
 */
private const val MAX_SCORE = 10
/**
 * HEADER_MIN_HEIGHT is a minimum only, so the header row grows when the title wraps onto more
 * lines.
 */
private val HEADER_MIN_HEIGHT = 50.dp
