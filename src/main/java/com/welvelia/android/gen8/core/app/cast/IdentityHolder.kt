package com.welvelia.android.gen8.core.app.cast

import app.config2.IdentityStore
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Used to track the current Identities we need.
 * Used to set as data onto the cast media if the concerned properties are not already
 * set within the ContentDetails.
 */
class IdentityHolder(identityRepository: IdentityStore) {

    /**
     * Null until the repository's data emits for the first time.
     */
    var identity: String? = null
        private set

    init {
        val data = identityRepository.getIdentitiesLiveData()
        // observeForever has no lifecycle owner, and this observer is never removed.
        data.observeForever { identity = it }
    }

    companion object {
        private val LOGGER: Logger = LoggerFactory.getLogger(IdentityHolder::class.java)
    }
}
