/*
 * Receives one of two outcomes: a promote or a dismiss.
 */
package app.nps;

public interface NpsPromoteListener {

    void onPromote();

    void onDismiss();
}
