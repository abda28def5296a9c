package auth.errors

import account2.AscError
import account2.AuthError
import analytics.ErrorEventHelper
import com.dalrera.android.services.authent.ws.asc.AscErrorType
import com.dalrera.android.services.authent.ws.asc.AscWebService
import com.dalrera.android.services.authent.ws.asc.GenerateOTPCertificateToResetPasswordWsModel
import com.dalrera.android.services.authent.ws.asc.GenerateOTPToResetPasswordRequestWsModel
import com.dalrera.android.services.authent.ws.asc.OTPValidationCertificateToResetPasswordWsModel
import com.dalrera.android.services.authent.ws.asc.ValidateOTPToResetPasswordRequestWsModel
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.WsResult
import com.welvelia.android.gen8.sfr.R
import errorcodes.ErrorCodeMapper
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import standin.StandInServer
import standin.auth.AscBackend
import standin.auth.SignInAccounts

/**
 * The answers of the account security service (stand-in) as the app reads them: a login the
 * service doesn't know, and a one-time code typed wrong, then wrong too often.
 */
class SecurityServiceErrorsTest {

    /**
     * The back end writes the codes it sends into this object, which lets a test read a code
     * without receiving it.
     */
    private val accounts = SignInAccounts()
    /**
     * JUnit 4 creates a new instance for each test method, so each test gets a fresh server and
     * fresh accounts; stop() closes the server after each test.
     */
    private val server = StandInServer().install(AscBackend(accounts)).start()
    private val service = Retrofit.Builder()
        .baseUrl(server.baseUrl + "/")
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AscWebService::class.java)
    /**
     * This basic-auth header is the first argument of every call to the service.
     */
    private val app = Credentials.basic("gen8-app", "app-secret")

    @After
    fun stop() = server.close()

    /**
     * runBlocking runs the suspending call to its end, so each test reads its result in order.
     */
    private fun <T : Any> call(block: suspend () -> Response<T>): WsResult<Response<T>, DataError<*>> =
        runBlocking { ErrorEventHelper.execute(block, null) }

    @Suppress("UNCHECKED_CAST")
    private fun otpFailure(result: WsResult<Response<*>, DataError<*>>): DataError<*> {
        assertTrue(result is WsResult.FailureWithResult<*, *>)
        val failure = AscErrorMapper.mapErrorBody(result as WsResult.FailureWithResult<out Response<*>, out DataError<*>>)
        return failure.error as DataError<*>
    }

    /**
     * Every validation is for the same login and the same app id, with only the code changing.
     */
    private fun validate(code: String) = call {
        service.validateOtpToResetPassword(app, "alice@example.test", "gen8",
            ValidateOTPToResetPasswordRequestWsModel(OTPValidationCertificateToResetPasswordWsModel(code)))
    }

    @Test
    fun anUnknownLoginIsABadLogin() {
        val result = call { service.verifyLogin(app, "nobody@example.test", "gen8") }

        @Suppress("UNCHECKED_CAST")
        val error = AscErrorMapper.mapAuthFailure(result as WsResult.FailureWithResult<out Response<*>, out DataError<*>>).error
        // An unknown login must come back as a WsError wrapping an AscError.
        val ascError = (error as DataError.WsError<*>).wsError as AscError
        assertEquals(AscErrorType.BAD_LOGIN, ascError.errorType)
        assertEquals("CLIENT_INCONNU", ascError.toErrorValue())
    }

    @Test
    fun aWrongCodeIsToldApartFromTooManyWrongCodes() {
        val sent = call {
            service.generateOTPToResetPassword(app, "alice@example.test", "gen8",
                GenerateOTPToResetPasswordRequestWsModel(GenerateOTPCertificateToResetPasswordWsModel("RESET", "mobile-1")))
        }
        assertTrue(sent is WsResult.Success<*>)
        val code = accounts.lastCodeFor("alice@example.test")!!
        // The wrong code is the sent code plus one, wrapped to six digits: 123456 becomes 123457,
        // and 999999 becomes 000000, so it always differs from the sent code.
        val wrong = (code.toInt() + 1).mod(1_000_000).toString().padStart(6, '0')

        val first = otpFailure(validate(wrong))
        assertEquals("OTP_INVALIDE", ((first as DataError.WsError<*>).wsError as AuthError.DefaultAuthError).code)
        assertEquals(R.string.otp_error_invalid_code, ErrorCodeMapper.otpCode(first))

        // The second failure is not checked; only the first and third are compared.
        otpFailure(validate(wrong))
        val third = otpFailure(validate(wrong))
        assertEquals(R.string.otp_error_too_many_attempts, ErrorCodeMapper.otpCode(third))

        // The code sent is no longer accepted once too many wrong ones were typed.
        assertTrue(validate(code) is WsResult.FailureWithResult<*, *>)
    }

    @Test
    fun theCodeSentIsAccepted() {
        call {
            service.generateOTPToResetPassword(app, "alice@example.test", "gen8",
                GenerateOTPToResetPasswordRequestWsModel(GenerateOTPCertificateToResetPasswordWsModel("RESET", "mail-1")))
        }
        // The last sent code went to the medium named in the request.
        assertEquals("mail-1", accounts.sentCodes.last().media)
        assertTrue(validate(accounts.lastCodeFor("alice@example.test")!!) is WsResult.Success<*>)
        // The account's flag proves the back end marked the code as used, beyond the success of
        // the call.
        assertTrue(accounts.account("alice@example.test")!!.codeValidated)
    }
}
