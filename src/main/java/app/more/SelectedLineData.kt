package app.more

import com.dalrera.android.tv.authent.model.VinciLine

/**
 * Selected line data structure
 */
data class SelectedLineData(val selectedLine: VinciLine? = null, val lines: List<VinciLine> = listOf())
