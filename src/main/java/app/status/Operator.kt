package app.status

/**
 * Operator (brand) that provides a line, as the account back end writes it (compared ignoring case).
 */
enum class Operator(val code: String) {
    SFR("SFR"),
    ENT("ENT"),
    NC("NC"),
    SRR("SRR"),
    RED("RED"),
    EIT("EIT"),
    LPM("LPM"),
    CORIOLIS("CORIOLIS"),
    CORD("CORD"),
    PRIXTEL("PRIXTEL"),
    NEXTTV("NEXTTV"),
    OMT("OMT"),
    FREE("FREE"),
    BYTEL("BYTEL"),
    UNKNOWN("UNKNOWN");

    override fun toString(): String = code
}
