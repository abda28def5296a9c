package api

/**
 * Support request by email, carrying the device, network and report details.
 */
interface FaqHelper {

    /**
     * Extra lines a report adds to the email body.
     */
    interface Report {
        fun additionalInfo(): Map<String, String?>?
    }

    fun sendReport(report: Report?, subject: String?)
}
