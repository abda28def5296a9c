/*
 * Looks up the language-specific URL of one of three legal documents through the core fetch
 * service, and maps a content key to the matching stream as a Flow. Each lookup runs on the IO
 * dispatcher and emits a single value. The view model also holds the URL the web view last loaded,
 * which the web view's error handler compares against.
 */
package app.legal

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.liveData
import app.util3.LanguageSelector
import core.sfr.DalreraCoreSfr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

class LegalViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * The url of the content currently displayed
     */
    var content: String? = null

    /**
     * buildFileUrl runs inside the liveData block, so the lookup starts only once the LiveData
     * gains an active observer, here through asFlow collection.
     */
    fun mentions(): LiveData<String?> = liveData(Dispatchers.IO) {
        val repo = DalreraCoreSfr.getInstance().fetchService
        val mentions = repo.buildFileUrl(
            "mobile",
            "mentions",
            LanguageSelector.getCurrentLanguage(),
        )
        emit(mentions)
    }

    fun cgu(): LiveData<String?> = liveData(Dispatchers.IO) {
        val repo = DalreraCoreSfr.getInstance().fetchService
        val mentions = repo.buildFileUrl(
            "mobile",
            "cgu",
            LanguageSelector.getCurrentLanguage(),
        )
        emit(mentions)
    }

    fun licenses(): LiveData<String?> = liveData(Dispatchers.IO) {
        val repo = DalreraCoreSfr.getInstance().fetchService
        val mentions = repo.buildFileUrl(
            "mobile",
            "licenses",
            LanguageSelector.getCurrentLanguage(),
        )
        emit(mentions)
    }

    /**
     * Only the keys "cgu", "mentions" and "licenses" are matched; any other key yields a flow of
     * one null, which the web view turns into its local fallback page.
     */
    fun flowFor(content: String) : Flow<String?> {
        return when(content) {
            "cgu"->
                cgu().asFlow()
            "mentions" ->
                mentions().asFlow()

            "licenses" ->
                licenses().asFlow()
            else -> flowOf(null)
        }
    }

    companion object{
        private val LOG = org.slf4j.LoggerFactory.getLogger(LegalViewModel::class.java)
    }
}
