/*
 * Reporting contract in Kotlin suspend form: each method takes a Continuation last and returns
 * Object. reportSession takes session details with start and end times and a primitive live flag.
 * reportAudience takes an audience count and a timestamp. The Long and Integer parameters are
 * boxed, so they accept null, while live cannot be null.
 */
package app.streaming;

import kotlin.coroutines.Continuation;

public interface ReportApi {
    Object reportSession(
            String appVersion,
            String country,
            String channelId,
            String channelName,
            Long startTime,
            Long endTime,
            AdType adType,
            StreamingProtocol streamingProtocol,
            DrmType drmType,
            StreamType contentType,
            Integer duration,
            String deviceId,
            String deviceType,
            String osVersion,
            Integer bitrate,
            boolean live,
            Continuation completion
    );

    Object reportAudience(
            String appVersion,
            String country,
            Integer audienceCount,
            String channelId,
            AdType adType,
            StreamingProtocol streamingProtocol,
            DrmType drmType,
            Integer duration,
            String deviceId,
            String deviceType,
            String osVersion,
            Integer bitrate,
            Long timestamp,
            Continuation completion
    );
}
