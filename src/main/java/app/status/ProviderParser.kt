/*
 * Maps a provider string to an Operator by comparing it with each operator's code in the order
 * listed, ignoring letter case, and returns the first match.
 */
package app.status

/**
 * Helper to parse provider string to Operator
 */
fun String.parseProvider(): Operator {
    return if (Operator.SFR.code.equals(this, true)) {
        Operator.SFR
    } else if (Operator.ENT.code.equals(this, true)) {
        Operator.ENT
    } else if (Operator.NC.code.equals(this, true)) {
        Operator.NC
    } else if (Operator.SRR.code.equals(this, true)) {
        Operator.SRR
    } else if (Operator.RED.code.equals(this, true)) {
        Operator.RED
    } else if (Operator.EIT.code.equals(this, true)) {
        Operator.EIT
    } else if (Operator.LPM.code.equals(this, true)) {
        Operator.LPM
    } else if (Operator.CORIOLIS.code.equals(this, true)) {
        Operator.CORIOLIS
    } else if (Operator.CORD.code.equals(this, true)) {
        Operator.CORD
    } else if (Operator.PRIXTEL.code.equals(this, true)) {
        Operator.PRIXTEL
    } else if (Operator.NEXTTV.code.equals(this, true)) {
        Operator.NEXTTV
    } else if (Operator.OMT.code.equals(this, true)) {
        Operator.OMT
    } else if (Operator.FREE.code.equals(this, true)) {
        Operator.FREE
    } else if (Operator.BYTEL.code.equals(this, true)) {
        Operator.BYTEL
    } else {
        Operator.UNKNOWN
    }
}

object ProviderParser {
    @JvmStatic
    fun parseProvider(provider: String): Operator = provider.parseProvider()
}
