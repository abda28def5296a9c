package app.privacy3

import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ButtonElevation
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

/**
 * Gives all five button states (default, pressed, focused, hovered, disabled) the same elevation.
 */
@Composable
fun buttonAllElevation(elevation: Dp): ButtonElevation =
    ButtonDefaults.buttonElevation(elevation, elevation, elevation, elevation, elevation)
