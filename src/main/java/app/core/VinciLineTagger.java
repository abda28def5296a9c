/*
 * Adds one identifying key-value entry for a subscriber line to an event builder and returns the
 * builder for chaining; the key and value depend on the line's concrete subtype.
 */
package app.core;

import com.dalrera.android.services.common.api.data.Event;
import com.dalrera.android.tv.authent.model.VinciLine;

public abstract class VinciLineTagger {
    // Adds the line's identifier under a key depending on the line type
    private static final Event.Builder addLineTag(Event.Builder builder, VinciLine vinciLine) {
        // A null line leaves the builder untouched, so callers can pass an optional line.
        if (vinciLine != null) {
            Event.Builder taggedBuilder;
            if (vinciLine instanceof VinciLine.VinciLandLine) {
                taggedBuilder = builder.addToKvStore("siebelId", ((VinciLine.VinciLandLine) vinciLine).getSiebelId());
            } else if (vinciLine instanceof VinciLine.VinciNcLandLine) {
                taggedBuilder = builder.addToKvStore("procableId", ((VinciLine.VinciNcLandLine) vinciLine).getProcableId());
            } else if (vinciLine instanceof VinciLine.VinciMobileLine) {
                taggedBuilder = builder.addToKvStore("msisdn", ((VinciLine.VinciMobileLine) vinciLine).getMsisdn());
            } else if (vinciLine instanceof VinciLine.VinciOttLine) {
                taggedBuilder = builder.addToKvStore("ottId", ((VinciLine.VinciOttLine) vinciLine).getOttId());
            } else if (vinciLine instanceof VinciLine.VinciOmtLine) {
                taggedBuilder = builder.addToKvStore("omtId", ((VinciLine.VinciOmtLine) vinciLine).getOmtId());
            } else {
                // Line subtypes not listed here add no entry.
                taggedBuilder = builder;
            }
            // If addToKvStore returns null, the original builder is kept, so a non-null builder
            // passed in never comes back as null.
            if (taggedBuilder != null) {
                builder = taggedBuilder;
            }
        }
        return builder;
    }

    /**
     * Public entry point that delegates directly to addLineTag.
     */
    public static final Event.Builder addLine(Event.Builder builder, VinciLine vinciLine) {
        return addLineTag(builder, vinciLine);
    }
}
