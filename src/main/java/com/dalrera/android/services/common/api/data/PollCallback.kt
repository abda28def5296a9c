package com.dalrera.android.services.common.api.data

/**
 * What the user did with a poll. pollType: 0 NPS, 1 store redirect, 2 custom store redirect.
 * stateType: 0 answered, 1 cancelled from the popup, 2 cancelled from the screen. vote and comment
 * are set for an answered NPS poll only.
 */
class PollCallback private constructor(
    val pollType: Int,
    val stateType: Int,
    val vote: Int,
    val comment: String?
) {

    class Builder {
        private var pollType = 0
        private var stateType = 0
        private var vote = -1
        private var comment: String? = null

        fun nps(vote: Int, comment: String?): Builder {
            pollType = 0
            stateType = 0
            this.vote = vote
            this.comment = comment
            return this
        }

        fun npsPopupCancel(): Builder {
            pollType = 0
            stateType = 1
            return this
        }

        fun npsScreenCancel(): Builder {
            pollType = 0
            stateType = 2
            return this
        }

        fun redirectToStore(): Builder {
            pollType = 1
            stateType = 0
            return this
        }

        fun redirectToStoreCancel(): Builder {
            pollType = 1
            stateType = 1
            return this
        }

        fun build(): PollCallback = PollCallback(pollType, stateType, vote, comment)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }

    override fun toString(): String {
        return ""
    }
}
