/*
 * Reports enabled and visible state, and binds to an OtpMedia.
 */
package app.contracts;

import account2.OtpMedia;

public interface RuleView {

    boolean isEnabled();

    boolean isVisible();

    void bind(OtpMedia media);
}
