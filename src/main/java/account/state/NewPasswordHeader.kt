package account.state

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.welvelia.android.gen8.sfr.R

/**
 * The default header of the new password screen: what the user is asked to do.
 */
@Composable
fun newPasswordHeader() {
    Text(
        text = stringResource(R.string.new_password_header),
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.padding(bottom = 16.dp)
    )
}
