/*
 * Abstract source of streaming data with seven suspend-form getters. Each takes only a
 * Continuation and returns Object, so a result comes back either directly or through that
 * continuation, per Kotlin's suspend convention.
 */
package app.streaming;

import kotlin.coroutines.Continuation;

public abstract class StreamRepository {
    public abstract Object getChannels(Continuation completion);
    public abstract Object getEpg(Continuation completion);
    public abstract Object getCatchup(Continuation completion);
    public abstract Object getMetadata(Continuation completion);
    public abstract Object getSubtitles(Continuation completion);
    public abstract Object getPlaybackUrl(Continuation completion);
    public abstract Object getLicense(Continuation completion);
}
