/*
 * Implements a PlayReady-only Media3 DRM callback. Key requests do not send bytes through the
 * Media3 data source; they open a PlayReadyLibrary session over a shared OkHttp client, make one
 * retry after resetting the library, and return a one-byte placeholder. Provisioning requests POST
 * to the default URL through the data source factory and follow up to five 307/308 redirects by
 * hand. Both paths report their outcome to telemetry through the DrmConfig request factory, and
 * key requests also report to the listener. Custom data set through setCustomData2 is read back
 * under the key "CustomData" for each key request.
 */
package app.drm3;

import android.net.Uri;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSourceInputStream;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.HttpDataSource;
import androidx.media3.datasource.StatsDataSource;
import androidx.media3.exoplayer.drm.ExoMediaDrm;
import androidx.media3.exoplayer.drm.MediaDrmCallback;
import androidx.media3.exoplayer.drm.MediaDrmCallbackException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.dalrera.android.services.common.api.data.DataError;
import com.welvelia.android.drm.PlayReadyLibrary;

import app.player.MediaTrackerDispatcher;

import app.drm2.DrmConfig;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;

import analytics.AnalyticsEvent;

import player.DrmErrorMappingKt;

import trace.TraceTimer;

/**
 * A Playready {@link MediaDrmCallback}.
 */
public class PlayReadyDrmCallback implements MediaDrmCallback {

    private final static Logger LOG = LoggerFactory.getLogger(PlayReadyDrmCallback.class);

    private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Executes key and provisioning requests using {@link HttpDataSource}.
     */
    private final DataSource.Factory dataSourceFactory;
    private final MediaTrackerDispatcher listener;
    private final DrmConfig telemetry;
    private final File drmDirectory;
    /**
     * Filled by setCustomData2, which locks on the map itself. Only the "CustomData" entry is
     * read, for openSessionSync and for the error DataSpec.
     */
    private final Map customData;
    /**
     * Built once from the DrmConfig client builder when one is set, otherwise from a default
     * builder. Every openSessionSync call reuses it.
     */
    private final OkHttpClient session;

    /**
     * @param dataSourceFactory A factory from which to obtain {@link HttpDataSource} instances.
     */
    public PlayReadyDrmCallback(final MediaTrackerDispatcher listener, DataSource.Factory dataSourceFactory, File drmDirectory, DrmConfig telemetry) {
        TraceTimer.start();
        this.listener = listener;
        this.telemetry = telemetry;
        this.dataSourceFactory = dataSourceFactory;
        this.customData = new HashMap();
        // The library folder then resolves to <given directory>/drm/playready.
        this.drmDirectory = new File(drmDirectory, "drm");
        session = (telemetry.getClientBuilder() != null ? telemetry.getClientBuilder() : new OkHttpClient.Builder()).build();
        TraceTimer.stop();
    }


    /**
     * Releases and then initializes the library against the same folder. Exceptions are dropped
     * here, and callers detect a failed setup through PlayReadyLibrary.isInitialized().
     */
    private void reinitPlayReadyLibrary(boolean isFirstInstanciation) {
        File drm = new File(drmDirectory, "playready");
        try {
            PlayReadyLibrary.releasePlayReadyLibrarySync(drm);
            PlayReadyLibrary.initPlayReadyLibrarySync(drm, isFirstInstanciation);
        } catch (PlayReadyLibrary.PlayReadyException e) {
        }
    }

    /**
     * POSTs httpBody with gzip allowed and returns the whole response body. Any failure is wrapped
     * with the first DataSpec plus the last URI opened, the response headers and the bytes read
     * that the StatsDataSource recorded.
     */
    private static byte[] executeHttpRequest(DataSource.Factory dataSourceFactory, String url, byte[] httpBody, Map<String, String> requestProperties) throws MediaDrmCallbackException {
        StatsDataSource dataSource = new StatsDataSource(dataSourceFactory.createDataSource());
        DataSpec dataSpec = new DataSpec.Builder().setUri(url).setHttpRequestHeaders(requestProperties).setHttpMethod(DataSpec.HTTP_METHOD_POST).setHttpBody(httpBody).setFlags(DataSpec.FLAG_ALLOW_GZIP).build();
        int manualRedirectCount = 0;
        try {
            DataSpec currentDataSpec = dataSpec;
            while (true) {
                // The same StatsDataSource serves every attempt, so the error details describe the
                // latest redirect target.
                DataSourceInputStream inputStream = new DataSourceInputStream(dataSource, currentDataSpec);
                try {
                    return Util.toByteArray(inputStream);
                } catch (HttpDataSource.InvalidResponseCodeException e) {
                    String redirectUrl = getRedirectUrl(e, manualRedirectCount);
                    if (redirectUrl == null) {
                        throw e;
                    }
                    ++manualRedirectCount;
                    // Only the URI changes, so the method, body and headers carry over to the
                    // redirect target.
                    currentDataSpec = currentDataSpec.buildUpon().setUri(redirectUrl).build();
                } finally {
                    Util.closeQuietly(inputStream);
                }
            }
        } catch (Exception e) {
            throw new MediaDrmCallbackException(dataSpec, Assertions.checkNotNull(dataSource.getLastOpenedUri()), dataSource.getResponseHeaders(), dataSource.getBytesRead(), e);
        }
    }

    /**
     * Redirects only on 307 or 308, which keep the POST method and body, and only while fewer than
     * five redirects have been followed. With counts 0 to 4 a redirect is allowed; at count 5 this
     * returns null and the caller rethrows. Only the first "Location" value is used.
     */
    private static String getRedirectUrl(HttpDataSource.InvalidResponseCodeException exception, int manualRedirectCount) {
        if ((exception.responseCode == 307 || exception.responseCode == 308) && manualRedirectCount < 5) {
            Map<String, List<String>> headerFields = exception.headerFields;
            if (headerFields != null) {
                List<String> locationHeaders = headerFields.get("Location");
                if (locationHeaders != null && !locationHeaders.isEmpty()) {
                    return locationHeaders.get(0);
                }
            }
        }
        return null;
    }

    /**
     * Tries a normal initialization first. On failure it falls back to release-and-init with the
     * first-instantiation flag set.
     */
    private void initPlayReadyLibrary() {
        final File drm = new File(drmDirectory, "playready");
        try {
            PlayReadyLibrary.initPlayReadyLibrarySync(drm, false);
        } catch (PlayReadyLibrary.PlayReadyException e) {
            reinitPlayReadyLibrary(true);
        }
    }

    public void setCustomData2(String name, String value) {
        Assertions.checkNotNull(name);
        Assertions.checkNotNull(value);
        synchronized (customData) {
            customData.put(name, value);
        }
    }

    @Override
    public MediaDrmCallback.Response executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws MediaDrmCallbackException {
        // Other schemes fail with an unchecked exception, not a MediaDrmCallbackException.
        if (!C.PLAYREADY_UUID.equals(uuid)) {
            throw new RuntimeException("Playready only implementation");
        }
        AnalyticsEvent event = new AnalyticsEvent("asgard_playready_licence");

        // Records which attempt the telemetry event describes: "1" here, "2" before the retry.
        event.put("tryCount", "1");
        DataError dError = null;
        try {
            if (listener != null) {
                listener.reset();
            }

            initPlayReadyLibrary();
            try {
                if (!PlayReadyLibrary.isInitialized()) {
                    throw new PlayReadyLibrary.PlayReadyException(PlayReadyLibrary.PlayReadyErrorType.CANNOT_INITIALIZE_LIBRARY);
                }
                PlayReadyLibrary.openSessionSync(session, request.getData(), (String) customData.get("CustomData"), false);
                // The response is a single placeholder byte and carries nothing returned by
                // openSessionSync.
                return new MediaDrmCallback.Response(new byte[]{0});
            } catch (PlayReadyLibrary.PlayReadyException e) {
                // reset DRM Library
                reinitPlayReadyLibrary(false);
                // The first failure is reported while tryCount is still "1". The library is then
                // released and re-initialized before the second attempt.
                telemetry.getRequestFactory().onError(event, DrmErrorMappingKt.toPlayReadyDataError(e));
            }

            // retry
            event.put("tryCount", "2");
            try {
                if (!PlayReadyLibrary.isInitialized()) {
                    throw new PlayReadyLibrary.PlayReadyException(PlayReadyLibrary.PlayReadyErrorType.CANNOT_INITIALIZE_LIBRARY);
                }
                // The second attempt uses the same client, request data and custom data as the
                // first.
                PlayReadyLibrary.openSessionSync(session, request.getData(), (String) customData.get("CustomData"), false);
                if (listener != null) {
                    listener.notifyLicenseResult(true);
                }
                return new MediaDrmCallback.Response(new byte[]{0});
            } catch (PlayReadyLibrary.PlayReadyException e) {
                dError = DrmErrorMappingKt.toPlayReadyDataError(e);
                // The wrapping DataSpec holds the license server URL and the custom data, with no
                // response headers and zero bytes loaded.
                throw new MediaDrmCallbackException(new DataSpec.Builder().setUri(request.getLicenseServerUrl()).setCustomData(customData.get("CustomData")).build(), Uri.parse(request.getLicenseServerUrl()), null, 0, e);
            }

        } finally {
            // dError is set only when the second attempt throws a PlayReadyException. The listener
            // therefore hears false only in that case, including when the first attempt failed and
            // the retry succeeded.
            if (listener != null) {
                listener.notifyLicenseResult(dError == null);
            }

            // Called on every exit, with null on success, so telemetry records the outcome either
            // way.
            telemetry.getRequestFactory().onError(event, dError);
        }
    }

    @Override
    public MediaDrmCallback.Response executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws MediaDrmCallbackException {
        // The signed request bytes are decoded as UTF-8 and appended without escaping, joined with
        // '&' onto the default URL's query string.
        String url = request.getDefaultUrl() + "&signedRequest=" + Util.fromUtf8Bytes(request.getData());


        TraceTimer.start();
        Uri uriToTrack = Uri.parse(url);
        String host = uriToTrack.getHost();
        String path = uriToTrack.getPath();
        // The event name is the lowercased host plus "_" plus the path. For example, host
        // "Prov.Example.com" and path "/provision" give "prov.example.com_/provision". A missing
        // host or path falls back to the fixed names.
        AnalyticsEvent event = new AnalyticsEvent((host != null ? host.toLowerCase(Locale.getDefault()) : "playready_provision_request_host") + "_" + (path != null ? path : "provision_request_wsname"));
        DataError dError = null;
        byte[] response;
        try {
            // Sends a POST with no body and no extra headers. Redirects are handled by
            // executeHttpRequest.
            response = executeHttpRequest(dataSourceFactory, url, null, Collections.emptyMap());
        } catch (MediaDrmCallbackException e) {
            dError = DrmErrorMappingKt.toDataError(e);
            throw e;
        } finally {
            // Reports null on success or the mapped error on failure before the exception
            // propagates.
            telemetry.getRequestFactory().onError(event, dError);
        }
        TraceTimer.stop();
        return new MediaDrmCallback.Response(response);
    }
}
