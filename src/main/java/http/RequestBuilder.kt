/*
 * Collects a URL, headers, parsers and an optional body for a request whose method is always HEAD.
 */
package http

class RequestBuilder(
    val url: String? = null,
) {
    val method = "HEAD"
    val headers = mutableMapOf<String, String>()
    val parsers = mutableListOf<ResponseParser>()
    var body: CdnWsResultDao? = null
        private set

    fun addParser(parser: ResponseParser) = apply {
        parsers.add(parser)
    }

    fun addHeader(key : String, value : String) = apply {
        // A repeated key replaces the earlier value.
        headers[key] = value
    }

    fun withBody(body: CdnWsResultDao?) = apply {
        this.body = body
    }
}
