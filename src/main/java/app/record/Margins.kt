/*
 * Turns integer margins into display labels, putting "+ " or "- " before nonzero values.
 */
package app.record

abstract class Margins {

    companion object {

        fun formatPlus(int: Int): String = when (int) {
            // Zero carries no sign, so 0 gives "0" rather than "+ 0".
            0 -> "0"
            else -> "+ $int"
        }

        fun formatAllPlus(margins: List<Int>): Array<String> = margins.map { formatPlus(it) }.toTypedArray()

        fun formatMinus(int: Int): String = when (int) {
            0 -> "0"
            else -> "- $int"
        }

        fun formatAllMinus(margins: List<Int>): Array<String> = margins.map { formatMinus(it) }.toTypedArray()
    }
}
