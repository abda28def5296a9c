/*
 * Holds a Material 3 color scheme, typography and shapes, each nullable so an absent part stays
 * null.
 */
package com.google.android.material.composethemeadapter3

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography

internal data class Theme3Parameters(
    val colorScheme: ColorScheme?,
    val typography: Typography?,
    val shapes: Shapes?
)
