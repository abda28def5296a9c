package app.privacy3

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.sp

/**
 * This class defines the typography used in the library.
 *
 * Each property holds the text style for one place in the consent screens.
 */
data class PrivacyTypography(
    val dialogPseudo: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 15.sp),
    val dialogTitle: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 20.sp),
    val dialogHeadline: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 17.sp),
    val dialogHyperlink: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 14.sp, textDecoration = TextDecoration.Underline),
    val dialogIntro: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp),
    val dialogLinkDenyAll: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp),
    val dialogAcceptButton: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 14.sp),
    val dialogManageConsentsButton: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 14.sp),
    val consentsHeader: TextStyle = TextStyle(fontWeight = FontWeight.Medium, fontSize = 12.sp),
    val consentsSubHeader: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 16.sp),
    val consentsIntro: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp),
    val consentsFooter: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp),
    val consentsAcceptButton: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 14.sp),
    val consentsDenyButton: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 14.sp),
    val consentsSaveButton: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 14.sp),
    val consentsItem: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp),
    val consentsItemDescription: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 12.sp),
    val consentsItemMore: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 12.sp),
    val link: TextStyle = TextStyle(fontWeight = FontWeight.Bold, fontSize = 14.sp),
    val error: TextStyle = TextStyle(fontWeight = FontWeight.Normal, fontSize = 14.sp)
)
