/*
 * Exception that carries a PlayerBehaviorCode and string metadata, with no message or cause set.
 */
package com.welvelia.android.exoplayer.v2.model

data class PlayerBehaviorException(val code : PlayerBehaviorCode, val metadata : HashMap<String,String>) : Exception()
