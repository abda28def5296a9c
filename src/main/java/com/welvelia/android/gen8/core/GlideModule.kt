/*
 * Sets up Glide for the whole app. applyOptions sizes the bitmap pool and memory cache from
 * screen-based multiples, limits logging to errors and installs default request options, while
 * registerComponents routes GlideUrl stream loading through an OkHttp client. Glide runs
 * applyOptions while building its instance, before registerComponents.
 */
package com.welvelia.android.gen8.core

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import app.core.DayClock
import okhttp3.OkHttpClient
import org.slf4j.LoggerFactory
import java.io.InputStream
import java.util.concurrent.TimeUnit

@com.bumptech.glide.annotation.GlideModule
class GlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {

        // The 2f and 4f values are passed in before build() makes the config. Its bitmap pool and
        // memory cache sizes feed the next two builder calls.
        val imageConfig = MemorySizeCalculator.Builder(context)
            .setMemoryCacheScreens(2f)
            .setBitmapPoolScreens(4f)
            .build()

        // The calculator reports sizes as Int bytes, and toLong converts them for the LRU
        // constructors, so both caches are capped by those computed values.
        builder.setBitmapPool(LruBitmapPool(imageConfig.bitmapPoolSize.toLong()))
        builder.setMemoryCache(LruResourceCache(imageConfig.memoryCacheSize.toLong()))
        builder.setLogLevel(Log.ERROR)

        // Built once, at Glide setup, so every request uses this one signature value for as long
        // as the Glide instance lives.
        builder.setDefaultRequestOptions(createRequestOptions())

    }

    /**
     * RESOURCE keeps only decoded, transformed results on disk, and the signature becomes part of
     * each cache key.
     */
    private fun createRequestOptions(): RequestOptions {
        return RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .signature(
                DayClock.currentDay()
            )
    }

    /**
     * replace drops the loaders already registered for GlideUrl to InputStream, so a connect or
     * read that stalls fails after 10 seconds.
     */
    override fun registerComponents(
        context: Context,
        glide: Glide,
        registry: Registry
    ) {

        // Streams are loaded through OkHttp, with a client built using two 10 second settings
        registry.replace(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(
                OkHttpClient.Builder()
                    .readTimeout(10, TimeUnit.SECONDS)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .build()
            )
        )
    }



    private companion object {
        private val logger = LoggerFactory.getLogger(com.bumptech.glide.annotation.GlideModule::class.java)
    }
}
