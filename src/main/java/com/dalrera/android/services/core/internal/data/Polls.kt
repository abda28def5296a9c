package com.dalrera.android.services.core.internal.data

import androidx.room.ColumnInfo

/**
 * Launch counts after which the NPS vote and the store vote may be proposed.
 */
data class Polls(
    @ColumnInfo(name = "nps") @JvmField var nps: Int = 0,
    @ColumnInfo(name = "redirectToStore") @JvmField var redirectToStore: Int = 0
)
