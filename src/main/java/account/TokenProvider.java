package account;

import com.dalrera.android.services.account.api.data.BaseAccount;
import com.dalrera.android.services.account.api.data.BaseToken;

/**
 * Provides tokens for accounts.
 */
public interface TokenProvider {

    /**
     * Callbacks are keyed by account id; only onLogin also carries a token string.
     */
    interface TokenListener {
        void onError(String accountId, Exception e);
        void onComplete(String accountId);
        void onLogin(String accountId, String token);
    }

    /**
     * Fetches the token associated with an account.
     *
     * @param account the account whose token is requested.
     * @return the token of the account.
     */
    BaseToken fetchToken(BaseAccount account);
    /**
     * Takes an account id, while fetchToken takes the whole account object.
     */
    void logout(String accountId);
    void addListener(TokenListener listener);
    BaseToken login(String email, String password);

}
