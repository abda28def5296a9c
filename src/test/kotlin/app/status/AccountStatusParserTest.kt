package app.status

import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * The lines of the account come back with a status and an operator as text; the launcher, the
 * line selection and the in-app triggers read them through these parsers.
 */
class AccountStatusParserTest {

    @Test
    fun statusIsReadIgnoringCaseAndAnythingElseIsUnknown() {
        assertEquals(LineStatus.ACTIVE, AccountStatusParser.parseAccountStatus("active"))
        assertEquals(LineStatus.TERMINATED, "Terminated".parseAccountStatus())
        assertEquals(LineStatus.UNKNOWN, AccountStatusParser.parseAccountStatus("closed"))
        assertEquals(LineStatus.UNKNOWN, AccountStatusParser.parseAccountStatus(""))
    }

    @Test
    fun operatorIsReadIgnoringCaseAndAnythingElseIsUnknown() {
        assertEquals(Operator.RED, ProviderParser.parseProvider("red"))
        assertEquals(Operator.NC, "nc".parseProvider())
        assertEquals(Operator.UNKNOWN, ProviderParser.parseProvider("other"))
    }
}
