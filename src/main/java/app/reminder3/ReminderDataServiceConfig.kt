/*
 * Holds the scheme, authority and a test flag for a reminder data service, with value equality
 * over all three fields, so two configs built from the same values compare and hash alike.
 */
package app.reminder3

class ReminderDataServiceConfig(
        val scheme: String,
        val authority: String,
        private val testReminders: Boolean = false) {


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReminderDataServiceConfig) return false

        if (scheme != other.scheme) return false
        if (authority != other.authority) return false
        if (testReminders != other.testReminders) return false

        return true
    }

    override fun hashCode(): Int {
        var result = scheme.hashCode()
        result = 31 * result + authority.hashCode()
        result = 31 * result + testReminders.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReminderDataServiceConfig(scheme=$scheme, authority=$authority, testReminders=$testReminders)"
    }
}
