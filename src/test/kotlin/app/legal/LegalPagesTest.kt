package app.legal

import android.app.Application
import com.dalrera.android.services.core.CoreTestEnv
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The legal pages (terms of use, legal notice, licences) open on the address the legal view model
 * builds from the CDN's more-info files, in the user's language.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LegalPagesTest {

    @Before
    fun start() {
        CoreTestEnv.startCdn()
    }

    @Test
    fun eachLegalPageOpensOnItsCdnFile() {
        val viewModel = LegalViewModel(CoreTestEnv.context)
        val base = "${CoreTestEnv.server.baseUrl}/${CoreTestEnv.context.packageName}/moreinfo_v2/1.0/en"
        val pages = mapOf("cgu" to viewModel.cgu(), "mentions" to viewModel.mentions(), "licenses" to viewModel.licenses())
        val urls = mutableMapOf<String, String?>()
        pages.forEach { (name, page) -> page.observeForever { urls[name] = it } }
        CoreTestEnv.await(timeoutMs = 30_000, what = "legal page addresses", detail = { urls }) { urls.size == 3 }
        assertEquals(mapOf("cgu" to "$base/cgu.html", "mentions" to "$base/mentions.html", "licenses" to "$base/licenses.html"), urls)
        // A page the legal screens do not know opens the fallback page.
        assertNull(runBlocking { viewModel.flowFor("faq").first() })
    }
}
