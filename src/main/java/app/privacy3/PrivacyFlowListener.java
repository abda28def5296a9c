/*
 * Callback interface with two methods: one takes a PrivacyParcours, one takes nothing.
 */
package app.privacy3;

import com.dalrera.android.services.privacy.model.PrivacyParcours;

public interface PrivacyFlowListener {
    void onParcoursSelected(PrivacyParcours privacyParcours);

    void onFinish();
}
