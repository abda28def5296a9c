/*
 * Small TextView helpers that set the typeface weight, justification, visibility and paint flags,
 * and route link clicks in the text to a callback.
 */
package app.extension

import android.graphics.Paint
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

fun TextView.makeBold() {
    // Typeface.create derives the bold style from the current typeface, so the font family is
    // kept.
    setTypeface(Typeface.create(this.typeface, Typeface.BOLD))
}


fun TextView.setOnUrlClickListener(listener: ((String) -> Unit)?) {
    // Each URLSpan is swapped for a ClickableSpan covering the same range that passes its url to
    // the listener. With a null listener, clicks do nothing.
    val builder = SpannableStringBuilder.valueOf(text)
    builder.getSpans(0, builder.length, URLSpan::class.java).forEach { span ->
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.invoke(span.url)
            }
        }, builder.getSpanStart(span), builder.getSpanEnd(span), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.removeSpan(span)
    }
    text = builder
    // LinkMovementMethod is what delivers touches to ClickableSpans. Because the text is replaced
    // here, setting new text afterwards discards the new spans.
    movementMethod = LinkMovementMethod.getInstance()
}

fun TextView.setJustified() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
    }
}

fun TextView.resetBold() {
    setTypeface(Typeface.create(this.typeface, Typeface.NORMAL))
}

fun TextView.hideIfEmpty() {
    // Null or zero-length text gives GONE, so the view takes no layout space.
    visibility = if (TextUtils.isEmpty(text)) View.GONE else View.VISIBLE
}

fun TextView.setStrikeThrough() {
    paintFlags = (paintFlags or Paint.UNDERLINE_TEXT_FLAG)
}
