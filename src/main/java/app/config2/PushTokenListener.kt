package app.config2

import androidx.lifecycle.LiveData
import app.token.TokenType
import com.dalrera.android.services.common.api.data.PushConfiguration

/**
 * Keeps the push registration: the push id, the tokens of each push provider and the push
 * configuration the back end sends.
 */
interface PushTokenListener {
    fun getConfigurationLiveData(): LiveData<PushConfiguration?>
    fun updateToken(tokenType: TokenType, token: String)
    fun setPushId(pushId: String?)
}
