/*
 * Wraps a list of string pairs exposed as translators.
 */
package app.translation

public class TranslatorList(public val translators: List<Pair<String, String>>)
