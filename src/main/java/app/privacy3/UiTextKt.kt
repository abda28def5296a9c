/*
 * Wraps a plain string as literal UiText, which asString returns unchanged.
 */
package app.privacy3

fun String.toStringValue() : UiText.StringValue{
    return UiText.StringValue(this)
}
