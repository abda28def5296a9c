package app.executor;

import java.util.concurrent.Executor;

/**
 * The app's executors: disk reads and writes, and network calls.
 */
public interface AppExecutors {
    Executor getDiskIO();

    Executor getNetworkIO();
}
