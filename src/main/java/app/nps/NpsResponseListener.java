/*
 * Receives a chosen option with its index, or a dismissal.
 */
package app.nps;

public interface NpsResponseListener {

    void onOptionSelected(int index, String option);

    void onDismiss();
}
