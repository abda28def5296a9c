package app.core.text;

import gm.d_2;

public interface Resolver {

    /**
     * Returns a plain Object, so callers must cast the result themselves.
     */
    Object resolve(d_2 continuation);
}
