// Stand-in for the IMA SDK (com.google.ads.interactivemedia.v3, not served by Maven Central):
// what went wrong, with a VAST error number.
package com.google.ads.interactivemedia.v3.api;

/**
 * An exception holding an error type and an error code; this stub's code enum has only four
 * entries, far fewer than the IMA SDK's.
 */
public final class AdError extends Exception {

    public enum AdErrorType { LOAD, PLAY }

    public enum AdErrorCode {
        VAST_MALFORMED_RESPONSE(100),
        VAST_EMPTY_RESPONSE(303),
        FAILED_TO_REQUEST_ADS(301),
        VIDEO_PLAY_ERROR(400);

        private final int errorNumber;

        AdErrorCode(int errorNumber) {
            this.errorNumber = errorNumber;
        }

        public int getErrorNumber() {
            return errorNumber;
        }
    }

    private final AdErrorType errorType;
    private final AdErrorCode errorCode;

    public AdError(AdErrorType errorType, AdErrorCode errorCode, String message) {
        super(message);
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public AdErrorType getErrorType() {
        return errorType;
    }

    public AdErrorCode getErrorCode() {
        return errorCode;
    }
}
