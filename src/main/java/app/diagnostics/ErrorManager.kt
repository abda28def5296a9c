package app.diagnostics

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import errors.AppError
import java.util.concurrent.CopyOnWriteArrayList
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Keeps the reported errors and exposes the first one and the first pending one.
 */
class ErrorManager {

    /**
     * The copy-on-write list iterates over a snapshot, so adds and removes from other threads do
     * not affect a loop already running.
     */
    private val errors: MutableList<AppError> = CopyOnWriteArrayList()

    private var currentError: AppError? = null

    companion object {
        private val LOG: Logger = LoggerFactory.getLogger(ErrorManager::class.java)
    }

    /**
     * @return true si non null et non résolu
     */
    private fun isActive(appError: AppError?): Boolean {
        return appError?.isActive() ?: false
    }

    /**
     * Retourne la première erreur "pending"
     *
     * @return
     */
    private fun findFirstPending(): AppError? {
        var firstPendingError: AppError? = null

        if (errors.size > 0) {
            for (error in errors) {
                if (error.isPending()) {
                    // une erreur trouvée
                    firstPendingError = error
                    break
                }
            }
        }

        return firstPendingError
    }

    /**
     * This shares the instance lock with removeActiveExcept, so only one thread at a time picks
     * the current error and prunes the list.
     */
    @Synchronized
    private fun updateState() {
        // determiner la première erreur
        currentError = if (errors.size > 0) {
            errors[0]
        } else {
            null
        }

        // si erreur active à afficher => pas de résolues
        if (isActive(currentError)) {
            // While the head is active, every other active error is dropped, so the list keeps at
            // most one active error.
            removeActiveExcept(currentError)
        }

        // informer message actif / pas actif
        postCurrentError(currentError)

        // informer message pending
        postPendingError(findFirstPending())
    }

    /**
     * Supprime les erreurs actives, sauf celle donnée
     */
    @Synchronized
    private fun removeActiveExcept(exceptError: AppError?) {
        // iterating list de manière classique provoque des exception de concurrence malgré un CopyOnWriteArrayList
        val toRemoves: MutableList<AppError> = ArrayList()
        // iterating list de manière classique provoque des exception de concurrence malgré un CopyOnWriteArrayList
        for (item in errors) {
            if (exceptError != null && item === exceptError) {
                continue
            } else {
                if (isActive(item)) {
                    toRemoves.add(item)
                }
            }
        }
        // Removal happens after the scan, so the loop never sees its own removals.
        for (toRemove in toRemoves) {
            errors.remove(toRemove)
        }
    }

    /**
     * POST current error active harmonisé entre threads
     *
     * @param error
     */
    private fun postCurrentError(error: AppError?) {
        val value = firstErrorLiveData.value
        // informer active error
        if (value != null || error != null) {
            // check change
            if (value == null || value != error) {
                // On the main thread the value is set at once. Elsewhere postValue defers it to
                // the main thread, and a newer post made before dispatch replaces an older one.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    firstErrorLiveData.value = error
                } else {
                    firstErrorLiveData.postValue(error)
                }
            }
        }
    }

    /**
     * POST current error active harmonisé entre threads
     *
     * @param error pending
     */
    private fun postPendingError(error: AppError?) {
        val value = pendingErrorLiveData.value
        // informer pendingerror
        if (value != null || error != null) {
            if (value == null || value != error) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    pendingErrorLiveData.value = error
                } else {
                    pendingErrorLiveData.postValue(error)
                }
            }
        }
    }

    private val firstErrorLiveData = MutableLiveData<AppError?>()

    private val pendingErrorLiveData = MutableLiveData<AppError?>()

    /**
     * @return Retourne la première erreur active et
     * retourne uniquement l'erreur active au 1er
     * effectue un clearAll()
     */
    fun getFirstErrorLiveData(): LiveData<AppError?> {
        // Each call empties the list, and posts null if an error was shown, so a new observer
        // starts with no error.
        clearAll()
        return firstErrorLiveData
    }

    /**
     * remove iot failed work
     */
    fun removeError(e: AppError) {
        errors.remove(e)
        updateState()
    }

    /**
     * add new iot failed work
     */
    fun addError(error: AppError) {
        // Ignored errors never enter the list and trigger no update.
        if (!error.isIgnored()) {
            errors.add(error)
            updateState()
        }
    }

    /**
     * Supprime les worker résolus
     */
    fun removeResolvedErrors() {
        // iterating list de manière classique provoque des exception de concurrence malgré un CopyOnWriteArrayList
        val copy = ArrayList<AppError>()
        for (error in errors) {
            // supprimer les erreurs résolus
            if (error.isPending()) {
                copy.add(error)
            }
        }
        for (error in copy) {
            errors.remove(error)
        }
        updateState()
    }

    /**
     * remove all errors
     */
    fun clearAll() {
        // iterating list de manière classique provoque des exception de concurrence malgré un CopyOnWriteArrayList
        val copy = ArrayList<AppError>()
        for (error in errors) {
            copy.add(error)
        }
        for (error in copy) {
            errors.remove(error)
        }
        updateState()
    }
}
