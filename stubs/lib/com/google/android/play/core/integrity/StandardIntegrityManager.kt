package com.google.android.play.core.integrity

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/**
 * Stand-in for the Play Integrity standard manager (see [IntegrityManagerFactory]): preparing a
 * provider needs a cloud project number, as the service does, and fails without one.
 */
interface StandardIntegrityManager {

    fun prepareIntegrityToken(request: PrepareIntegrityTokenRequest): Task<StandardIntegrityTokenProvider>

    /** A prepared provider, bound to the app and the cloud project it was prepared for. */
    interface StandardIntegrityTokenProvider {
        val packageName: String
        val cloudProjectNumber: Long
    }

    class PrepareIntegrityTokenRequest private constructor(val cloudProjectNumber: Long) {

        class Builder {
            private var cloudProjectNumber = 0L

            fun setCloudProjectNumber(cloudProjectNumber: Long): Builder {
                this.cloudProjectNumber = cloudProjectNumber
                return this
            }

            fun build(): PrepareIntegrityTokenRequest = PrepareIntegrityTokenRequest(cloudProjectNumber)
        }

        companion object {
            @JvmStatic
            fun builder(): Builder = Builder()
        }
    }
}

internal class LocalIntegrityManager(private val packageName: String) : StandardIntegrityManager {

    override fun prepareIntegrityToken(
        request: StandardIntegrityManager.PrepareIntegrityTokenRequest
    ): Task<StandardIntegrityManager.StandardIntegrityTokenProvider> {
        if (request.cloudProjectNumber <= 0L) {
            return Tasks.forException(IllegalArgumentException("cloud project number required"))
        }
        val number = request.cloudProjectNumber
        return Tasks.forResult(object : StandardIntegrityManager.StandardIntegrityTokenProvider {
            override val packageName: String = this@LocalIntegrityManager.packageName
            override val cloudProjectNumber: Long = number
        })
    }
}
