/*
 * Pairs a VinciLine with a purchase count that defaults to zero when none is given.
 */
package app.line

import com.dalrera.android.tv.authent.model.VinciLine

data class LineWithExtras(
    private val line: VinciLine,
    private val purchasesCountIfLandLineTerminated: Int = 0
) {
    fun getLine(): VinciLine = line

    fun getPurchasesCountIfLandLineTerminated(): Int = purchasesCountIfLandLineTerminated
}
