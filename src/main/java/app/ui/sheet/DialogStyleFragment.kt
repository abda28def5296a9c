/*
 * Base dialog fragment that sets the no-title style and the app dialog theme in onCreate, before
 * the dialog is built, so both take effect.
 */
package app.ui.sheet

import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.base.AppStyles

/**
 * Base dialog fragment without a title
 */
open class DialogStyleFragment : DialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, AppStyles.dialogTheme)
    }
}
