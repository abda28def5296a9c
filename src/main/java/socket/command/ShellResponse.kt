/*
 * Parses one comma-separated reply into fields: the third is a status, the fourth data and the
 * optional fifth a detail.
 */
package socket.command

import org.slf4j.LoggerFactory

class ShellResponse private constructor(private val parts: Array<String>) {
    private val status: String
        get() = parts[2]

    fun getDetail(): String {
        return if(parts.size >= 5)
            parts[4]
        else ""
    }

    fun getData(): String {
        return parts[3]
    }

    val isSuccess: Boolean
        get() = "0" == status

    companion object {
        private val LOG = LoggerFactory.getLogger(ShellResponse::class.java)
        /**
         * For example "a,b,0,x" parses with isSuccess true, data "x" and an empty detail; empty
         * input or fewer than four fields yield null.
         */
        fun parse(incomingCommand: String): ShellResponse? {
            if (incomingCommand.length > 0) {
                val parts = incomingCommand.split(",").toTypedArray()
                if (parts.size >= 4) {
                    return ShellResponse(parts)
                }
            }
            return null
        }
    }
}
