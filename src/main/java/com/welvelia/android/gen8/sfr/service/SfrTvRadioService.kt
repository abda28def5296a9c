/*
 * A radio playback service that adds nothing of its own and takes all its behaviour from
 * RadioPlaybackService.
 */
package com.welvelia.android.gen8.sfr.service

import androidx.compose.runtime.internal.StabilityInferred
import app.radio.RadioPlaybackService

@StabilityInferred(parameters = 1)
class SfrTvRadioService : RadioPlaybackService()
