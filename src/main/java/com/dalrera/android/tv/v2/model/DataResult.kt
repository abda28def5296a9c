package com.dalrera.android.tv.v2.model

/**
 * A value published to observers: the [data] when there is some, or the [exception] that
 * prevented it.
 */
class DataResult<out T>(val data: T? = null, val exception: Exception? = null)
