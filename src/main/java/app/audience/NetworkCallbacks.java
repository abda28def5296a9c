/*
 * Declares the steps of a network request for audience reports (build, send, read, parse, handle
 * errors, notify listeners, connect, time out, close) together with accessors for a timestamp,
 * host name, session key, account id and an OkHttpClient. The nested Defaults class holds static
 * fallbacks that receive the implementing instance as $this; the shown fallbacks ignore it and
 * return null. handleError$default sits between a caller and handleError: it swaps in null for a
 * response code the caller left out, then forwards to the instance's own handleError.
 */
package app.audience;

import app.streaming.AudienceReportType;

import kotlin.coroutines.Continuation;

import okhttp3.OkHttpClient;

/**
 * Each request step takes a Continuation and returns a plain Object, so callers must cast or check the
 * result themselves.
 */
public interface NetworkCallbacks {
    public abstract Long getTimestamp();

    public abstract Object buildRequest(Continuation $completion);

    public abstract Object sendRequest(Continuation $completion);

    public abstract Object readResponse(Continuation $completion);

    public abstract Object parseResult(Continuation $completion);

    /**
     * The response code is a nullable Integer, so implementations must accept null, which
     * handleError$default passes when the caller omits it.
     */
    public abstract Object handleError(AudienceReportType reportType, Exception e, Integer responseCode, Continuation $completion);

    public abstract Object notifyListeners(Continuation<? super Boolean> $completion);

    public abstract void reset();

    public abstract String getHostName();

    public abstract Object closeConnection(Continuation $completion);

    public abstract Object onConnected(Continuation $completion);

    public abstract Object onTimeout(Continuation $completion);

    public abstract String getSessionKey();

    public abstract String getAccountId();

    public abstract OkHttpClient getSettings(boolean flag);

    /**
     * The static helpers take the implementing instance as $this so an implementer can delegate to
     * them; only handleError$default actually calls back into that instance.
     */
    public static abstract class Defaults {
        public Defaults() {
        }

        public static Long getTimestamp(NetworkCallbacks $this) {
            return null;
        }

        public static Object buildRequest(NetworkCallbacks $this, Continuation $completion) {
            return null;
        }

        public static Object parseResult(NetworkCallbacks $this, Continuation $completion) {
            return null;
        }

        public static String getHostName(NetworkCallbacks $this) {
            return null;
        }

        public static Object sendRequest(NetworkCallbacks $this, Continuation $completion) {
            return null;
        }

        public static String getSessionKey(NetworkCallbacks $this) {
            return null;
        }

        public static String getAccountId(NetworkCallbacks $this) {
            return null;
        }

        // Bit 4 of the mask means the response code was left out and defaults to null.
        public static Object handleError$default(NetworkCallbacks $this, AudienceReportType reportType, Exception e, Integer responseCode, Continuation $completion, int mask, Object marker) {
            // A non-null marker means a super call with default arguments, which this helper
            // rejects instead of forwarding.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: handleError");
            }
            // Only the bit with value 4 is tested: with mask 4 and responseCode 500 the call
            // forwards null, while with mask 0 it forwards 500 unchanged.
            return $this.handleError(reportType, e, (mask & 4) != 0 ? null : responseCode, $completion);
        }
    }

}
