package app.contracts;

/**
 * Gives the one-time code service that serves a kind of RuleView.
 */
public interface ComponentFactory {

    <T extends RuleView> OtpDataService<T> getDataService(T otpParameter);
}
