package app.config2

import androidx.lifecycle.LiveData
import com.dalrera.android.services.common.api.data.Identity

/**
 * The user's identities (ids the back ends know the user by), stored on the device.
 */
interface IdentityStore {
    fun getIdentities(): List<Identity>
    fun setIdentities(vararg identities: Identity?)

    /** The stored identities, serialized, as they change. */
    fun getIdentitiesLiveData(): LiveData<String>
}
