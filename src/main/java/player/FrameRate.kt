/*
 * A format counts as unit frame rate when its rate lies in (0, 1]; the unknown value -1 is
 * excluded.
 */
package player

import androidx.media3.common.Format

const val UNIT_FRAME_RATE_MAX_VALUE = 1f

fun Format.isUnitFrameRate() = frameRate > 0 && frameRate <= UNIT_FRAME_RATE_MAX_VALUE
