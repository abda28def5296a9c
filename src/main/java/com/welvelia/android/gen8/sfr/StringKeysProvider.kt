/*
 * Supplies ServicesCore's title and description labels, each fetched from StringCodec on every
 * call.
 */
package com.welvelia.android.gen8.sfr

import resources.StringCodec
import app.servicescore.LocalizedLabels

class StringKeysProvider : LocalizedLabels {
override fun getTitle(): String =
    StringCodec.instance.valueAt(1)
override fun getDescription(): String =
    StringCodec.instance.valueAt(0)
}
