package app.nps

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp

/**
 * Shapes for the NPS Dialog.
 *
 * @param dialog the shape of the Dialog.
 * @param button the shape of the Button.
 */
@Immutable
@Stable
class NpsShapes(
    val dialog: Shape = RoundedCornerShape(12.dp),
    val button: Shape = RoundedCornerShape(4.dp)
) {
    /**
     * Equality is by the value of both shapes, so two instances built with equal shapes compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NpsShapes) return false

        if (dialog != other.dialog) return false
        if (button != other.button) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dialog.hashCode()
        // Combines both fields with the usual 31 multiplier, so equal instances give equal hashes,
        // as equals requires.
        result = 31 * result + button.hashCode()
        return result
    }

    override fun toString(): String {
        return "NpsShapes(dialog=$dialog, button=$button)"
    }
}
