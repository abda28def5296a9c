/*
 * Checks ApiRequestBuilder and StructureResult directly: the parameter map built from a
 * CatalogueTestEnv.Session, the ApiError that each failing or empty catalogue response maps to,
 * the expiry of a structure, and the cache key of a host. Each case changes one field of the
 * Session or one flag at a time, so every assertion isolates a single rule. The error helper
 * unwraps a Failure into the ApiError that is compared.
 */
package app.content

import android.app.Application
import app.gaia.params.ApiRequestBuilder
import app.gaia.params.StructureResult
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.services.common.api.data.getErrorFromDataError
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Response
import analytics.AnalyticsEvent

/**
 * The rules every catalogue call goes through: the parameters of a signed-in user, the mapping of
 * the catalogue's errors, the time a structure may be kept, the cache key of an endpoint.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiRequestRulesTest {

    /**
     * Supplies the app and device values, gen8 and android, that appear in every parameter map
     * below.
     */
    private val config = CatalogueTestEnv.config()

    /**
     * The cast to Failure means a Success here ends the test with a ClassCastException rather than
     * an assertion message.
     */
    private fun error(result: DataResult<*>) = getErrorFromDataError((result as DataResult.Failure).error)

    @Test
    fun eachMissingIdOfTheUserAbortsWithItsOwnError() = runBlocking {
        // The default Session gives token-1, profile-1 and cust-1. The expected operator value,
        // operator-test, is what that Session's clearSession returns.
        val params = ApiRequestBuilder.buildParams(false, true, true, true, config, CatalogueTestEnv.Session(), "test") as DataResult.Success
        assertEquals(mapOf("token" to "token-1", "profileId" to "profile-1", "selectedCustomerId" to "cust-1", "app" to "gen8",
            "device" to "android", "operator" to "operator-test", "noTracking" to "false"), params.result.toMap())

        // Each abort case sets only the flag of the id it leaves empty, so the error names that
        // id. A signed-out Session gives AbortNotAuthenticated, and a token of a single space
        // counts as empty.
        assertEquals(ApiError.AbortNotAuthenticated, error(ApiRequestBuilder.buildParams(false, true, false, false, config, CatalogueTestEnv.Session(signedIn = false), "t")))
        assertEquals(ApiError.AbortEmptyToken, error(ApiRequestBuilder.buildParams(false, true, false, false, config, CatalogueTestEnv.Session(token = " "), "t")))
        assertEquals(ApiError.AbortEmptyProfileId, error(ApiRequestBuilder.buildParams(false, true, true, false, config, CatalogueTestEnv.Session(profileId = null), "t")))
        assertEquals(ApiError.AbortEmptySelectedCustomerId, error(ApiRequestBuilder.buildParams(false, true, false, true, config, CatalogueTestEnv.Session(customerId = ""), "t")))
        // An optional sign-in goes on without the user's ids.
        val anonymous = ApiRequestBuilder.buildParams(true, true, true, true, config, CatalogueTestEnv.Session(signedIn = false), "t") as DataResult.Success
        // With the first flag true and no signed-in user, only the four keys that do not come from
        // the user are left.
        assertEquals(setOf("app", "device", "operator", "noTracking"), anonymous.result.keys)
    }

    /**
     * The call is built as a lambda so that executeForCustomer can run it. The error body carries
     * the JSON that the mapping reads.
     */
    private fun failing(code: Int, json: String): suspend () -> Response<String> =
        { Response.error(code, json.toResponseBody("application/json".toMediaType())) }

    @Test
    fun catalogueErrorsAreMappedAndAnExpiredTokenRenewsTheSession() = runBlocking {
        val session = CatalogueTestEnv.Session()
        // A 403 with GAIA_MAX_DEVICE maps to MaxDeviceError, which carries the userMessage.
        val maxDevice = ApiRequestBuilder.executeForCustomer(AnalyticsEvent("t"), failing(403, """{"appExceptionId":"GAIA_MAX_DEVICE","userMessage":"Trop d'appareils"}"""), config, session)
        assertEquals(ApiError.MaxDeviceError("Trop d'appareils"), error(maxDevice))

        // A 401 with TOKEN_EXPIRED keeps all four fields in a ServerError. It is also expected to
        // call the Session's login exactly once, which the logins counter shows.
        val expired = ApiRequestBuilder.executeForCustomer(AnalyticsEvent("t"), failing(401, """{"internalCode":"TOKEN_EXPIRED","userMessage":"Session expiree","userCode":"401","appExceptionId":""}"""), config, session)
        assertEquals(ApiError.ServerError("TOKEN_EXPIRED", "Session expiree", "401", ""), error(expired))
        assertEquals(1, session.logins)

        // A successful response with a null body still ends as a Failure.
        val empty = ApiRequestBuilder.executeForCustomer(AnalyticsEvent("t"), { Response.success<String>(null) }, config, session)
        assertEquals(ApiError.GenericError("empty_body"), error(empty))
    }

    @Test
    fun aStructureIsKeptForItsMaxAgeOnly() {
        // Reading the clock before and after construction brackets the expiry. A max age of 300
        // gives an expiration between before plus 300,000 ms and now plus 300,000 ms. A max age of
        // 0 gives no expiration at all.
        val before = System.currentTimeMillis()
        val kept = StructureResult("s", 300)
        assertTrue(kept.expiration!! >= before + 300_000 && kept.expiration!! <= System.currentTimeMillis() + 300_000)
        assertEquals(null, StructureResult("s", 0).expiration)
    }

    @Test
    fun theCacheKeyNamesTheEndpointsKind() {
        // Three URLs and the key each must give; only the host part differs between them.
        assertEquals("gaia", ApiRequestBuilder.buildHostKey("https://gaia.example/"))
        assertEquals("cdnint_stb", ApiRequestBuilder.buildHostKey("https://cdn.gaia-int.example-stb/"))
        assertEquals("gaiafut_rbp", ApiRequestBuilder.buildHostKey("https://gaia-fut.partnertv.example/"))
    }
}
