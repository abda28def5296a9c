/*
 * provides a filled and an outlined rounded button that share one private base, differing only in
 * the colors, elevation and border they pass down. The base picks the corner shape and content
 * padding, then builds a Material3 Button with an optional icon ahead of the label. The theme
 * colors and elevation come from the two helpers at the bottom, which read Gen8Palette and
 * ButtonDefaults and so must be called from composition.
 */
package gen8.compose.custom

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.theme3.AppFonts
import app.theme3.Gen8Palette

/**
 * get fancy with our own rounded buttons
 * configurable colors/containers with base button
 * at bottom
 */
@Composable
fun Gen8Button(
	modifier: Modifier = Modifier,
	onClick: () -> Unit,
	text: String,
	style: TextStyle = TextStyle(
		fontFamily = AppFonts.fontFamily(),
		fontSize = 14.sp,
		fontWeight = FontWeight.Bold
	),
	icon: ImageVector? = null,
	enabled: Boolean = true,
	isTextButton: Boolean = false,
) {
	// filled variant takes its colors and elevation from the theme helpers below and draws no
	// border.
	Gen8ButtonBase(
		modifier = modifier,
		onClick = onClick,
		text = text,
		enabled = enabled,
		icon = icon,
		style = style,
		colors = gen8ButtonColors(),
		elevation = gen8ButtonElevation(),
		border = null,
		isTextButton = isTextButton
	)
}

/**
 * outlined variant keeps the container transparent in both enabled and disabled states, so only
 * the 1dp onBackground border and the content show; when disabled the content fades to 38% alpha.
 */
@Composable
fun Gen8OutlinedButton(
	modifier: Modifier = Modifier,
	onClick: () -> Unit,
	text: String,
	style: TextStyle = TextStyle(
		fontFamily = AppFonts.fontFamily(),
		fontSize = 14.sp,
		fontWeight = FontWeight.Bold
	),
	icon: ImageVector? = null,
	enabled: Boolean = true,
	isTextButton: Boolean = false,
) {
	// null elevation here gives the outlined button no shadow at any state, unlike the filled one.
	Gen8ButtonBase(
		modifier = modifier,
		onClick = onClick,
		text = text,
		enabled = enabled,
		icon = icon,
		style = style,
		colors = ButtonDefaults.buttonColors(
			containerColor = Color.Transparent,
			contentColor = MaterialTheme.colorScheme.onBackground,
			disabledContainerColor = Color.Transparent,
			disabledContentColor = MaterialTheme.colorScheme.onBackground.copy(alpha = .38f)
		),
		elevation = null,
		border = BorderStroke(1.dp, MaterialTheme.colorScheme.onBackground),
		isTextButton = isTextButton
	)
}

/**
 * our own base button that can use around with containers/text/colors/elevation
 */
@Composable
private fun Gen8ButtonBase(
	modifier: Modifier = Modifier,
	onClick: () -> Unit,
	text: String,
	enabled: Boolean = true,
	icon: ImageVector? = null,
	style: TextStyle,
	colors: ButtonColors,
	elevation: ButtonElevation? = null,
	border: BorderStroke? = null,
	isTextButton: Boolean = false
) {
	// every variant gets the same 4dp corners, so shape is not a parameter.
	val shape = RoundedCornerShape(4.dp)
	// the text-button flag only swaps the padding, for example the default is 30dp on each side
	// and 8dp top and bottom; colors and border are left as passed.
	val contentPadding = if (isTextButton) {
		ButtonDefaults.TextButtonContentPadding
	} else {
		PaddingValues(start = 30.dp, top = 8.dp, end = 30.dp, bottom = 8.dp)
	}

	Button(
		onClick = onClick,
		modifier = modifier,
		enabled = enabled,
		shape = shape,
		colors = colors,
		elevation = elevation,
		border = border,
		contentPadding = contentPadding
	) {
		// the icon uses the label as its content description, and the spacer keeps the standard
		// gap before the text.
		if (icon != null) {
			Icon(
				imageVector = icon,
				contentDescription = text,
				modifier = Modifier.size(ButtonDefaults.IconSize)
			)
			Spacer(Modifier.size(ButtonDefaults.IconSpacing))
		}
		// the label is always drawn, also when an icon is shown.
		Text(
			text = text,
			style = style
		)
	}
}

/**
 * for button to follow our themes
 */
@Composable
fun gen8ButtonColors() = ButtonDefaults.buttonColors(
	containerColor = Gen8Palette.surfaceTint,
	contentColor = Gen8Palette.surfaceVariant,
	disabledContainerColor = Gen8Palette.tileBackground.copy(alpha = 0.9f),
	disabledContentColor = Gen8Palette.brandContainer,
)

/**
 * button elevation for the theme
 */
@Composable
fun gen8ButtonElevation() = ButtonDefaults.buttonElevation(
	defaultElevation = 2.dp,
	pressedElevation = 2.dp,
	focusedElevation = 2.dp,
	hoveredElevation = 3.dp,
	disabledElevation = 0.dp
)
