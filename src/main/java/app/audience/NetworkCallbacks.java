package app.audience;

import app.streaming.AudienceReportType;

import gm.d_2;

import jq.z_2;

/**
 * Each request step takes a d_2 and returns a plain Object, so callers must cast or check the
 * result themselves.
 */
public interface NetworkCallbacks {
    public abstract Long getTimestamp();

    public abstract Object buildRequest(d_2 $completion);

    public abstract Object sendRequest(d_2 $completion);

    public abstract Object readResponse(d_2 $completion);

    public abstract Object parseResult(d_2 $completion);

    public abstract Object handleError(AudienceReportType reportType, Exception e, Integer responseCode, d_2 $completion);

    public abstract Object notifyListeners(d_2 $completion);

    public abstract void reset();

    public abstract String getHostName();

    public abstract Object closeConnection(d_2 $completion);

    public abstract Object onConnected(d_2 $completion);

    public abstract Object onTimeout(d_2 $completion);

    public abstract String getSessionKey();

    public abstract String getAccountId();

    public abstract z_2 getSettings(boolean flag);

    /**
     * Default bodies taking the implementing instance as $this; each one shown returns null, so
     * callers must cope with a null timestamp, host name, session key or account id.
     */
    public static abstract class Defaults {
        public Defaults() {
        }

        public static Long getTimestamp(NetworkCallbacks $this) {
            return null;
        }

        public static Object buildRequest(NetworkCallbacks $this, d_2 $completion) {
            return null;
        }

        public static Object parseResult(NetworkCallbacks $this, d_2 $completion) {
            return null;
        }

        public static String getHostName(NetworkCallbacks $this) {
            return null;
        }

        public static Object sendRequest(NetworkCallbacks $this, d_2 $completion) {
            return null;
        }

        public static String getSessionKey(NetworkCallbacks $this) {
            return null;
        }

        public static String getAccountId(NetworkCallbacks $this) {
            return null;
        }

        // Bit 4 of the mask means the response code was left out and defaults to null.
        public static Object handleError$default(NetworkCallbacks $this, AudienceReportType reportType, Exception e, Integer responseCode, d_2 $completion, int mask, Object marker) {
            // A non-null marker is always rejected, so this helper only serves direct calls that
            // leave arguments out, never super calls.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: handleError");
            }
            return $this.handleError(reportType, e, (mask & 4) != 0 ? null : responseCode, $completion);
        }
    }

}
