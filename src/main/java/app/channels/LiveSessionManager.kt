/*
 * Keeps one live-TV channel session alive by repeatedly calling the backend. connect() resets the
 * counters, marks the session CONNECTING, notifies listeners and runs refreshSession on an IO
 * coroutine. refreshSession calls requestSession while CONNECTING and requestWsSession while
 * CONNECTED. Successful calls schedule the next refresh through a main-looper Handler, while
 * failures either end the session or schedule a timed retry. A generation counter, bumped by reset
 * and disconnect, lets each in-flight request see that the session was restarted or stopped and
 * drop its result. Listeners get LiveSession snapshots on the main dispatcher.
 */
package app.channels

import android.os.Handler
import android.os.Looper
import app.live.LiveAbortReason
import app.live.LiveSession
import app.live.SessionStatus
import app.channels.LiveSessionConverters.toDeviceInfo
import app.channels.LiveSessionConverters.toErrorCode
import app.channels.LiveSessionConverters.toMillis
import com.dalrera.android.services.common.api.data.DataError
import com.dalrera.android.services.common.api.data.DataResult
import com.dalrera.android.tv.live.model.Channel
import com.dalrera.android.tv.live.ws.session.model.LiveSessionError
import com.dalrera.android.tv.live.ws.session.model.LiveSessionErrorCode
import kotlin.math.max
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import live.session.LiveSessionRepository
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import thematic.ChannelSessionController
import thematic.ThematicRepository

/**
 * Gerencia o ciclo de vida da sessão de TV:
 * - Renovação periódica da sessão
 * - Novas tentativas em caso de falha
 * - Tratamento dos erros da sessão
 */
class LiveSessionManager (
    config: LiveDataServiceConfig,
    private val callback: ThematicRepository,
) : ChannelSessionController {

    private val repository = LiveSessionRepository(config, callback)
    /**
     * Holds the only pending refresh: scheduleRetry and refreshSession clear every message on it
     * first, so at most one timer is queued.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<LiveSessionListener>()

    /**
     * A null channelId makes createSessionState return null and makes refreshSession disconnect
     * instead of issuing a request.
     */
    private var channelId: String? = null
    /**
     * Counts consecutive retriable failures of requestSession; a success resets it to zero.
     */
    private var retryCount = 0
    private var requestStartMillis: Long = -1L

    /**
     * Counts retriable failures of requestWsSession; a success resets it to zero.
     */
    private var wsRetryCount = 0
    private var wsRequestStartMillis: Long = -1L

    /**
     * Only CONNECTING and CONNECTED make refreshSession issue a request, so STOPPED and ABORTED
     * end the refresh loop.
     */
    private var state: SessionStatus = SessionStatus.STOPPED
    private var stopReason: LiveAbortReason? = null

    /**
     * Read on IO coroutines and changed from other callers; each request copies it before
     * suspending and compares afterwards.
     */
    @Volatile
    private var generation = 0

    /**
     * Inicia nova sessão para o canal.
     *
     * Regras:
     * - Se a sessão não estiver parada → encerra.
     * - Ignora pré-visualização, serviço desativado ou canal sem controle de sessão.
     */
    override fun startSession(channel: Channel, isPreview: Boolean) {
        // Stopping first bumps the generation and clears timers, so the old session's responses
        // cannot change the new one.
        if (state != SessionStatus.STOPPED) stop()
        if (isPreview) return
        if (!callback.isEnabled) return
        if (channel.isSessionControlled) connect(channel.serviceId)
    }

    /**
     * Registra listener para alterações de estado.
     */
    override fun addListener(listener: LiveSessionListener) {
        listeners.add(listener)
    }

    /**
     * Finaliza a sessão.
     */
    override fun stop() = disconnect()

    /**
     * Cancela callbacks pendentes.
     */
    private fun cancelPendingCallbacks() = handler.removeCallbacksAndMessages(null)

    /**
     * Cria snapshot atual da sessão.
     */
    private fun createSessionState(): LiveSession? = channelId?.let {
        LiveSession(it, state, stopReason)
    }

    /**
     * Trata erros de aplicação.
     *
     * Retorna false se o erro não for tratado.
     */
    private fun handleAppError(e: LiveSessionError): Boolean {
        // Both handled cases return true, which makes the caller treat the failure as final; any
        // other app error returns false and stays retriable.
        return when (e) {
            is LiveSessionError.BadTokenParameterError -> {
                state = SessionStatus.ABORTED
                stopReason = LiveAbortReason.Cancelled
                true
            }
            is LiveSessionError.BadAscIdParameterError -> {
                state = SessionStatus.STOPPED
                stopReason = null
                true
            }
            else -> false
        }
    }

    /**
     * Renova a sessão conforme o estado atual.
     */
    private suspend fun refreshSession() {
        // Clearing timers here keeps a queued refresh from running a second, concurrent request.
        cancelPendingCallbacks()
        when (state) {
            SessionStatus.CONNECTING -> {
                // A missing channel means the session was cleared meanwhile, so it is stopped
                // rather than requested.
                requestSession(channelId ?: run {
                    disconnect() ; return
                })
            }
            SessionStatus.CONNECTED -> {
                requestWsSession(channelId ?: run {
                    disconnect() ; return
                })
            }
            else -> {}
        }
    }

    /**
     * Processa erros de sessão e atualiza o estado correspondente.
     *
     * Retorna false se não for um erro de sessão.
     */
    private suspend fun handleSessionError(
        e: LiveSessionError,
        abortReason: LiveAbortReason
    ): Boolean {
        if (e is LiveSessionError.SessionError) {
            // GSL001 stops with the caller's reason. GSL005 aborts with the device list and a wait
            // time converted with 0 passed in. GSL006 aborts as Interrupted. Every other code
            // aborts with the caller's reason, and GSL004 also refetches channels. Callers pass
            // Expired from requestSession and Timeout from requestWsSession.
            when (val err = e.errorCode.toErrorCode()) {
                LiveSessionErrorCode.GSL001 -> {
                    state = SessionStatus.STOPPED
                    stopReason = abortReason
                }
                LiveSessionErrorCode.GSL005 -> {
                    state = SessionStatus.ABORTED
                    stopReason = LiveAbortReason.MultipleConnectedDevice(
                        waitingDelayMs = e.waitingDelayScds.toMillis(0L),
                        devices = e.devices.map { it.toDeviceInfo() }
                    )
                }
                LiveSessionErrorCode.GSL006 -> {
                    state = SessionStatus.ABORTED
                    stopReason = LiveAbortReason.Interrupted
                }
                else -> {
                    if (err == LiveSessionErrorCode.GSL004) callback.fetchChannels()
                    state = SessionStatus.ABORTED
                    stopReason = abortReason
                }
            }
            // Every SessionError counts as handled, so the caller does not retry it.
            return true
        }
        return false
    }

    /**
     * Notifica os listeners na thread principal.
     */
    private suspend fun notifyListeners(session: LiveSession?) {
        // Listeners are always invoked on the main thread, whichever dispatcher the caller runs
        // on.
        withContext(Dispatchers.Main) {
            listeners.forEach { it.onLiveSessionChanged(session) }
        }
    }

    /**
     * Reseta estado interno.
     */
    private fun reset() {
        // Bumping the generation makes requests already in flight discard their results.
        generation++
        channelId = null
        retryCount = 0
        requestStartMillis = -1L
        wsRetryCount = 0
        wsRequestStartMillis = -1L
        state = SessionStatus.STOPPED
        stopReason = null
    }

    /**
     * Agenda novo refresh.
     */
    private fun scheduleRetry(delayMs: Long) {
        cancelPendingCallbacks()
        // The Handler only times the delay; the refresh itself runs on a new IO coroutine.
        // Negative delays are clamped to 0.
        handler.postDelayed({
            CoroutineScope(Dispatchers.IO).launch { refreshSession() }
        }, max(0L, delayMs))
    }

    /**
     * Inicia nova sessão.
     */
    private fun connect(id: String) {
        reset()
        channelId = id
        state = SessionStatus.CONNECTING
        // The snapshot is taken before launching, so listeners see CONNECTING even if the request
        // finishes quickly.
        val session = createSessionState()
        CoroutineScope(Dispatchers.IO).launch {
            notifyListeners(session)
            refreshSession()
        }
    }

    /**
     * Desconecta sessão.
     */
    private fun disconnect() {
        // Invalidates in-flight requests; channelId is kept so the snapshot reports this channel
        // as STOPPED.
        generation++
        cancelPendingCallbacks()
        state = SessionStatus.STOPPED
        stopReason = null
        val session = createSessionState()
        CoroutineScope(Dispatchers.Main).launch { notifyListeners(session) }
    }

    /**
     * Solicita nova sessão ao backend.
     */
    private suspend fun requestSession(serviceId: String) {
        requestStartMillis = System.currentTimeMillis()
        // Captured before the suspending call; if stop or a new connect ran meanwhile, the stale
        // response is ignored.
        val gen = generation
        val result = repository.connect(serviceId)
        if (gen != generation) return
        when (result) {
            is DataResult.Success -> {
                retryCount = 0
                val data = result.result
                val ttl = data.ttlChannelScds
                // A missing or non-positive TTL aborts as Expired and schedules nothing, ending
                // the loop.
                if (ttl != null && ttl > 0L) {
                    state = SessionStatus.CONNECTED
                    // The renewal timer fires after the session TTL, as converted by toMillis, and
                    // then requestWsSession runs because state is CONNECTED.
                    scheduleRetry(data.ttlChannelScds.toMillis())
                } else {
                    state = SessionStatus.ABORTED
                    stopReason = LiveAbortReason.Expired
                }
                notifyListeners(createSessionState())
            }
            is DataResult.Failure -> {
                var isRetriable = true
                when (val error = result.error) {
                    is DataError.AppError<*> -> {
                        // Casts the AppError payload to LiveSessionError, so any other payload
                        // type throws here.
                        val err = error.appError as LiveSessionError
                        isRetriable = !handleAppError(err)
                    }
                    is DataError.WsError<*> -> {
                        val err = error.wsError as LiveSessionError
                        isRetriable = !handleSessionError(err, LiveAbortReason.Expired)
                    }
                }
                if (isRetriable) {
                    // Pre-increment: failures 1 to 9 each retry after 300000 ms. On the tenth
                    // consecutive failure retryCount reaches 10, so the session aborts as
                    // Unauthorized.
                    if (++retryCount < 10) {
                        scheduleRetry(300000)
                    } else {
                        state = SessionStatus.ABORTED
                        stopReason = LiveAbortReason.Unauthorized
                        notifyListeners(createSessionState())
                    }
                } else {
                    // The error handler has already set state and reason, so listeners only need
                    // the new snapshot.
                    notifyListeners(createSessionState())
                }
            }
        }
    }

    /**
     * Renova a sessão já conectada.
     */
    private suspend fun requestWsSession(serviceId: String) {
        wsRequestStartMillis = System.currentTimeMillis()
        val gen = generation
        val result = repository.verifyAccess(serviceId)
        if (gen != generation) return
        when (result) {
            is DataResult.Success -> {
                wsRetryCount = 0
                val ttl = result.result.ttlChannelScds
                // Unlike requestSession, this schedules the next verify regardless of the TTL
                // value, using toMillis with 30000 passed in.
                scheduleRetry(ttl.toMillis(30000))
                state = SessionStatus.CONNECTED
                notifyListeners(createSessionState())
            }
            is DataResult.Failure -> {
                var isRetriable = true
                when (val error = result.error) {
                    is DataError.AppError<*> -> {
                        val err = error.appError as LiveSessionError
                        isRetriable = !handleAppError(err)
                    }
                    is DataError.WsError<*> -> {
                        val err = error.wsError as LiveSessionError
                        isRetriable = !handleSessionError(err, LiveAbortReason.Timeout)
                    }
                }
                if (isRetriable) {
                    // Retriable verify failures retry every 30000 ms with no count limit. State
                    // stays CONNECTED and listeners are not notified.
                    ++wsRetryCount
                    scheduleRetry(30000)
                } else {
                    notifyListeners(createSessionState())
                }
            }
        }
    }

    companion object {

        private val LOG: Logger = LoggerFactory.getLogger(LiveSessionManager::class.java)
    }
}
