package trace

import org.slf4j.LoggerFactory

/** Times a section of code on the calling thread (start, then stop) and logs its duration at debug level. */
object TraceTimer {
    private val logger = LoggerFactory.getLogger(TraceTimer::class.java)
    private val started = ThreadLocal<Long>()

    @JvmStatic
    fun start() {
        started.set(System.nanoTime())
    }

    @JvmStatic
    fun stop() {
        val start = started.get() ?: return
        started.remove()
        logger.debug("section took {} ms", (System.nanoTime() - start) / 1_000_000)
    }
}
