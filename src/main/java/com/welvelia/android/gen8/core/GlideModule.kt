package com.welvelia.android.gen8.core

import android.content.Context
import android.util.Log
import cb.a_2
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import eb.f
import app.core.DayClock
import jq.z_2
import logging.LoggerFactory
import pa.j_2
import qa.g_2
import qa.i_2
import sa.h
import va.n_2
import java.io.InputStream
import java.util.concurrent.TimeUnit

@ia.a_2
class GlideModule : a_2() {

    override fun b(context: Context, builder: GlideBuilder) {

        // The 2f and 4f values are passed in before a() builds the config. Its b() and d() results
        // feed the next two builder calls.
        val imageConfig = i_2.a_2(context)
            .b(2f)
            .c(4f)
            .a()

        builder.b(j_2(imageConfig.b()))
        builder.f(g_2(imageConfig.d()))
        builder.e(Log.ERROR)

        // The options are built once here, so DayClock.currentDay() is read when this method runs,
        // not for each request.
        builder.d(createRequestOptions())

    }

    private fun createRequestOptions(): f {
        return f()
            .f(n_2.d)
            .b0(
                DayClock.currentDay()
            )
    }

    override fun a(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {

        // Streams are loaded through OkHttp, with a client built using two 10 second settings
        registry.r(
            h::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(
                z_2.a_2()
                    .O(10, TimeUnit.SECONDS)
                    .d(10, TimeUnit.SECONDS)
                    .b()
            )
        )
    }



    private companion object {
        private val logger = LoggerFactory.getLogger(ia.a_2::class.java)
    }
}
