package app.core.reflect;

import util.enums.a_2;
import util.enums.b_2;

public enum Visibility {
    PUBLIC,
    PROTECTED,
    INTERNAL,
    PRIVATE;

    /**
     * Built once from values(), which lists the constants in declaration order.
     */
    private static final a_2 ENTRIES = b_2.a(values());
}
