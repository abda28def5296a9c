package app.welbevia.compose

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * Typography customizable for in-app messaging popups.
 *
 * @property popupTitle Text style for popup titles.
 * @property popupSubtitle Text style for popup subtitles.
 * @property popupButton Text style for popup buttons.
 * @property popupLink Text style for popup links.
 * @property popupCgu Text style for popup CGU text.
 * @property bannerTitle Text style for banner titles.
 * @property bannerSubtitle Text style for banner subtitles.
 * @property bannerButton Text style for banner buttons.
 */
data class WelbeViaTypography(
    // Popup specific styles
    val popupTitle: TextStyle = TextStyle(
        fontSize = 20.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    ),
    val popupSubtitle: TextStyle = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center
    ),
    val popupButton: TextStyle = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Medium,
        letterSpacing = 1.25.sp,
        textAlign = TextAlign.Center
    ),
    val popupLink: TextStyle = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center
    ),
    val popupCgu: TextStyle = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.Light,
        textAlign = TextAlign.Center
    ),

    // Banner specific styles
    val bannerTitle: TextStyle = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    ),
    val bannerSubtitle: TextStyle = TextStyle(
        fontSize = 12.sp,
        fontWeight = FontWeight.Normal,
        textAlign = TextAlign.Center
    ),
    val bannerButton: TextStyle = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold,
        letterSpacing = 0.sp,
        textAlign = TextAlign.Center
    ),
)
