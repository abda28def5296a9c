package app.quavatix;

import com.dalrera.android.tv.authent.model.VinciLine;

import app.status.AccountStatusParser;
import app.status.LineStatus;

public abstract class LineStatusChecks {
    /**
     * Reports a change only: false when the line is already suspended, whatever str holds.
     */
    public static final boolean becomesSuspended(VinciLine vinciLine, String str) {
        return checkSuspended(vinciLine, str);
    }

    /**
     * Reports a change only: false when the line is already terminated, whatever str holds.
     */
    public static final boolean becomesTerminated(VinciLine vinciLine, String str) {
        return checkTerminated(vinciLine, str);
    }

    // True when the line is not suspended yet and the given status is the suspended one.
    private static final boolean checkSuspended(VinciLine vinciLine, String str) {
        // Both statuses go through the same parser, so the comparison is on parsed values, not raw
        // strings.
        return (AccountStatusParser.parseAccountStatus(vinciLine.getStatus()) == LineStatus.SUSPENDED || AccountStatusParser.parseAccountStatus(str) != LineStatus.SUSPENDED) ? false : true;
    }

    // True when the line is not terminated yet and the given status is the terminated one.
    private static final boolean checkTerminated(VinciLine vinciLine, String str) {
        return (AccountStatusParser.parseAccountStatus(vinciLine.getStatus()) == LineStatus.TERMINATED || AccountStatusParser.parseAccountStatus(str) != LineStatus.TERMINATED) ? false : true;
    }
}
