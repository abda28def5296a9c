/*
 * Callback contract for passing a text message, clearing, and reporting an elapsed time in
 * milliseconds.
 */
package app.listener;

public interface ResultListener {
    void onMessage(String msg);

    void clear();

    long getElapsedMillis();
}
