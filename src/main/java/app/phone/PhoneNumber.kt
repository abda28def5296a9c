package app.phone

/**
 * A phone number,
 * i.e. a landline or a mobile phone number
 */
sealed class PhoneNumber private constructor(private val number: String) {

    /**
     * Each subclass declares the operator as a constructor property, so data-class equality and
     * copy include it.
     */
    abstract val operator: String

    /**
     * A landline phone number
     *
     * @param loginRadius Login Radius identifier of this landline
     * @param siebelId Siebel identifier, if any
     * @param operator Operator
     */
    data class Landline(
        val loginRadius: String,
        val siebelId: String?,
        override val operator: String
    ) : PhoneNumber(operator)

    /**
     * A mobile phone number
     *
     * @param msisdn MSISDN of this mobile number
     * @param operator Operator
     */
    data class Mobile(val msisdn: String, override val operator: String) :
        PhoneNumber(operator)
}
