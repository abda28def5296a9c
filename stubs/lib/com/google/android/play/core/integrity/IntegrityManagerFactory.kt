package com.google.android.play.core.integrity

import android.content.Context

/**
 * A stand-in for the Play Integrity library, which can't answer here: no Play Store service runs
 * under Robolectric. It hands out a manager that prepares token providers locally.
 */
object IntegrityManagerFactory {
    @JvmStatic
    fun createStandard(context: Context): StandardIntegrityManager = LocalIntegrityManager(context.packageName)
}
