/*
 * Turns a SAX stream holding an rsp element into a GetHostListResponse plus a list of Host
 * entries. The SAX parser drives the callbacks: startElement and endElement move a ParseState
 * machine from STARTED into RSP and ERR and back, while a separate HostParseState tracks whether a
 * host element is open. Host children of rsp are built in startHost and appended in finishHost,
 * and an err child fills response.error. Callers read getResponse and getHosts after parsing
 * finishes.
 */
package app.hosts

import org.slf4j.LoggerFactory
import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler
import java.util.LinkedList

class HostListXmlHandler : DefaultHandler() {

    companion object {
        private val LOG = LoggerFactory.getLogger(HostListXmlHandler::class.java)
    }

    private enum class HostParseState {
        PARSING_INIT,
        PARSING_HOST
    }

    private enum class ParseState {
        PARSING_INIT,
        PARSING_STARTED,
        PARSING_RSP,
        PARSING_ERR
    }

    private var currentHost: Host? = null

    /**
     * Set to STARTED by startDocument and back to INIT by endDocument, so element callbacks do
     * nothing outside a document.
     */
    private var state = ParseState.PARSING_INIT
    private var hostState = HostParseState.PARSING_INIT

    private var response = GetHostListResponse()
    private val hosts: MutableList<Host> = LinkedList<Host>()

    private val textBuffer = StringBuffer();

    /**
     * Adds the open host only when a host end tag closes it, then resets so the next host start is
     * accepted; other end tags inside rsp are no-ops.
     */
    private fun finishHost(name: String) {

        if (hostState == HostParseState.PARSING_HOST && name.equals("host", true)) {
            currentHost?.let { _currentHost ->
                hosts.add(_currentHost);
            }

            currentHost = null;
            hostState = HostParseState.PARSING_INIT;
        }
    }

    private fun startHost(name: String, attributes: Attributes) {

        // While a host is open, further host starts are ignored, so a nested host cannot replace
        // currentHost before it is added.
        if (hostState == HostParseState.PARSING_INIT) {
            if (name.equals("host", true)) {

                val hostName: String? = attributes.getValue("name");
                val ip: String = attributes.getValue("ip");
                val mac: String = attributes.getValue("mac");
                val iface: String? = attributes.getValue("iface");
                val probe: String? = attributes.getValue("probe");
                val alive: String? = attributes.getValue("alive");
                val type: String? = attributes.getValue("type");
                val status: String? = attributes.getValue("status");

                currentHost = Host(hostName, ip, mac, iface, probe, alive, type, status)
                hostState = HostParseState.PARSING_HOST
            }
        }
    }

    fun getHosts(): MutableList<Host> {
        return this.hosts;
    }

    fun getResponse(): GetHostListResponse {
        return response;
    }

    override fun characters(ch: CharArray, start: Int, length: Int) {
        super.characters(ch, start, length)

        textBuffer.append(ch, start, length)
    }

    override fun endDocument() {
        state = ParseState.PARSING_INIT;
    }

    /**
     * Example: rsp, host, /host, /rsp runs in RSP, finishHost adds the host, then /rsp returns to
     * STARTED; elements inside err are skipped until its own end tag returns to RSP.
     */
    override fun endElement(uri: String, localName: String, name: String) {
        when (state) {
            ParseState.PARSING_RSP ->
                if (localName.equals("rsp", ignoreCase = true)) {
                    //  Close rsp
                    state = ParseState.PARSING_STARTED
                } else {
                    finishHost(localName);
                }
            ParseState.PARSING_ERR -> if (localName.equals("err", ignoreCase = true)) {
                //  Close err
                state = ParseState.PARSING_RSP
            }
            else -> {
                //  do nothing
            }
        }
        // Cleared on every end tag, as in startElement, so buffered text never spans two elements.
        textBuffer.setLength(0);

        super.endElement(uri, localName, name)
    }

    override fun startDocument() {
        state = ParseState.PARSING_STARTED
    }

    override fun startElement(uri: String, localName: String, qName: String, attributes: Attributes) {
        super.startElement(uri, localName, qName, attributes)

        textBuffer.setLength(0);

        when (state) {
            ParseState.PARSING_STARTED -> if (localName.equals("rsp", ignoreCase = true)) {
                //  Enter response
                response = GetHostListResponse(
                    attributes.getValue("stat"),
                    attributes.getValue("version")
                )
                state = ParseState.PARSING_RSP
            }
            // Any other element inside rsp goes to startHost, which acts only on host.
            ParseState.PARSING_RSP -> if (localName.equals("err", ignoreCase = true)) {
                //  Enter Error
                response.error = GetHostListResponseError(
                    attributes.getValue("code"),
                    attributes.getValue("msg")
                )
                state = ParseState.PARSING_ERR
            } else {
                startHost(localName, attributes);
            }
            else -> {
                //  ignore
            }
        }
    }
}
