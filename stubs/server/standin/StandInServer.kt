package standin

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

/**
 * A stand-in for the back ends the app reaches over HTTP (they can't be had here): one HTTP server
 * on loopback, on a free port, to which each back end's stand-in adds its routes (see [Backend]).
 * Started by the tests and the start command; the app reaches it through its own configuration.
 */
class StandInServer : Closeable {

    /** One incoming call, as the handlers see it. */
    class Request(
        val method: String,
        val path: String,
        val query: Map<String, String>,
        val headers: Map<String, String>,
        val body: String,
        val pathParams: Map<String, String>,
    ) {
        fun query(name: String): String? = query[name]
        fun header(name: String): String? = headers[name.lowercase()]
        fun param(name: String): String = pathParams.getValue(name)
        fun json(): JsonElement = JsonParser.parseString(body.ifEmpty { "null" })
    }

    class Response(
        val status: Int, val body: String, val contentType: String = "application/json", val data: ByteArray? = null, val bytesPerSecond: Int = 0,
        val headers: Map<String, String> = emptyMap(),
        /** A body made as it is sent: [length] bytes that [write] writes. */
        val length: Long = 0, val write: ((OutputStream) -> Unit)? = null,
    ) {
        companion object {
            val gson: Gson = GsonBuilder().serializeNulls().create()
            fun json(value: Any?, status: Int = 200) = Response(status, gson.toJson(value))
            fun text(text: String, status: Int = 200) = Response(status, text, "text/plain")
            fun notFound(what: String = "not found") = json(mapOf("error" to what), 404)
            fun error(status: Int, code: String) = json(mapOf("error" to code), status)
            /** A binary body (a file: a zip, a media segment) as it is, sent at [bytesPerSecond] (0: at once). */
            fun bytes(data: ByteArray, contentType: String, bytesPerSecond: Int = 0) = Response(200, "", contentType, data, bytesPerSecond)

            /**
             * A file of [length] bytes made as it is sent ([write] writes its bytes from `from` to `to`,
             * inclusive), never held whole; a request for a range of it ("Range: bytes=from-[to]", as
             * a media player asks when it seeks) gets that range.
             */
            fun ranged(request: Request, length: Long, contentType: String, write: (Long, Long, OutputStream) -> Unit): Response {
                val range = request.header("range")?.let { Regex("bytes=(\\d+)-(\\d*)").matchEntire(it.trim()) }
                val from = range?.groupValues?.get(1)?.toLong() ?: 0L
                val to = minOf(range?.groupValues?.get(2)?.toLongOrNull() ?: (length - 1), length - 1)
                if (from > to) return Response(416, "", contentType, headers = mapOf("Content-Range" to "bytes */$length"))
                val headers = mapOf("Accept-Ranges" to "bytes") + (if (range != null) mapOf("Content-Range" to "bytes $from-$to/$length") else emptyMap())
                return Response(if (range != null) 206 else 200, "", contentType, headers = headers, length = to - from + 1) { write(from, to, it) }
            }
        }
    }

    private class Route(val method: String, val pattern: String, val handler: (Request) -> Response) {
        private val parts = pattern.trim('/').split('/')

        /** The path parameters ({name} segments) when [path] matches, else null. */
        fun match(method: String, path: String): Map<String, String>? {
            if (!this.method.equals(method, true)) return null
            val given = path.trim('/').split('/')
            if (given.size != parts.size) return null
            val params = mutableMapOf<String, String>()
            for ((p, g) in parts.zip(given)) {
                when {
                    p.startsWith("{") && p.endsWith("}") -> params[p.substring(1, p.length - 1)] = g
                    p != g -> return null
                }
            }
            return params
        }
    }

    private val server: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val routes = CopyOnWriteArrayList<Route>()

    /** Every call received, in order ("GET /path?query"). */
    val calls: MutableList<String> = CopyOnWriteArrayList()

    init {
        server.executor = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        server.createContext("/") { exchange -> handle(exchange) }
    }

    /** http://127.0.0.1:PORT, with no trailing slash. */
    val baseUrl: String get() = "http://${server.address.address.hostAddress}:${server.address.port}"

    fun route(method: String, pattern: String, handler: (Request) -> Response): StandInServer {
        routes += Route(method, pattern, handler)
        return this
    }

    fun get(pattern: String, handler: (Request) -> Response) = route("GET", pattern, handler)
    fun post(pattern: String, handler: (Request) -> Response) = route("POST", pattern, handler)
    fun put(pattern: String, handler: (Request) -> Response) = route("PUT", pattern, handler)
    fun delete(pattern: String, handler: (Request) -> Response) = route("DELETE", pattern, handler)

    /** Adds a back end's routes. */
    fun install(backend: Backend): StandInServer {
        backend.install(this)
        return this
    }

    fun start(): StandInServer {
        server.start()
        return this
    }

    override fun close() {
        server.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        exchange.use {
            val path = exchange.requestURI.rawPath.let { URLDecoder.decode(it, "UTF-8") }
            val rawQuery = exchange.requestURI.rawQuery
            calls += "${exchange.requestMethod} $path" + (rawQuery?.let { "?$it" } ?: "")
            val response = try {
                val (route, params) = routes.firstNotNullOfOrNull { r -> r.match(exchange.requestMethod, path)?.let { r to it } }
                    ?: return@use reply(exchange, Response.notFound("no route for ${exchange.requestMethod} $path"))
                route.handler(
                    Request(
                        method = exchange.requestMethod,
                        path = path,
                        query = parseQuery(rawQuery),
                        headers = exchange.requestHeaders.entries.associate { (k, v) -> k.lowercase() to v.joinToString(",") },
                        body = exchange.requestBody.readBytes().toString(Charsets.UTF_8),
                        pathParams = params,
                    )
                )
            } catch (e: Exception) {
                Response.error(500, e.toString())
            }
            reply(exchange, response)
        }
    }

    private fun reply(exchange: HttpExchange, response: Response) {
        response.headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
        response.write?.let { write ->
            exchange.responseHeaders.add("Content-Type", response.contentType)
            exchange.sendResponseHeaders(response.status, response.length)
            // A player leaves a long file once it has read what it needs.
            try { write(exchange.responseBody) } catch (_: IOException) {}
            return
        }
        val bytes = response.data ?: response.body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", if (response.data != null) response.contentType else "${response.contentType}; charset=utf-8")
        exchange.sendResponseHeaders(response.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        // A limited rate sends the body a tenth of a second's bytes at a time, as a slow link would.
        val piece = if (response.bytesPerSecond > 0) maxOf(1, response.bytesPerSecond / 10) else maxOf(1, bytes.size)
        for (from in bytes.indices step piece) {
            exchange.responseBody.write(bytes, from, minOf(piece, bytes.size - from))
            if (response.bytesPerSecond > 0) { exchange.responseBody.flush(); Thread.sleep(100) }
        }
    }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) URLDecoder.decode(it, "UTF-8") to ""
            else URLDecoder.decode(it.substring(0, i), "UTF-8") to URLDecoder.decode(it.substring(i + 1), "UTF-8")
        }
}

/** A back end's stand-in: the routes it adds to the server, working on the data it holds. */
interface Backend {
    fun install(server: StandInServer)
}
