/*
 * An activity built on SplashActivity that, once the base class has run its own onCreate, shows
 * the main layout taken from the shared common resources.
 */
package com.welvelia.android.gen8.sfr

import android.os.Bundle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.windowsizeclass.ExperimentalMaterial3WindowSizeClassApi
import androidx.compose.runtime.internal.StabilityInferred
import app.base.SplashActivity
import common.R
import org.slf4j.LoggerFactory

@StabilityInferred(parameters = 1)
@ExperimentalMaterial3WindowSizeClassApi
@ExperimentalMaterial3Api
class SfrTvMain : SplashActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base onCreate must run before setContentView, since an Android activity has to call
        // through to super.onCreate.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    companion object {
        private val LOGGER = LoggerFactory.getLogger(SfrTvMain::class.java)
    }
}
