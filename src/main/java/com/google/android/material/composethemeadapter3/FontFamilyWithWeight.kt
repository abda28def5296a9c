/*
 * Pairs a Compose font family with a weight, which defaults to FontWeight.Normal when only the
 * family is given.
 */
package com.google.android.material.composethemeadapter3

import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

internal data class FontFamilyWithWeight(
    val fontFamily: FontFamily,
    val weight: FontWeight = FontWeight.Normal,
)
