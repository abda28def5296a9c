package com.dalrera.android.tv.authent.model

/**
 * Kind of a line as the lines table stores it in its type column.
 */
enum class LineType(val value: String) {
    Landline("landline"),
    NCLandline("nc_landline"),
    Mobile("mobile"),
    OTT("ott"),
    OMT("omt"),
    NEXTTV("nexttv")
}
