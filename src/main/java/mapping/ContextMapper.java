/*
 * Adapts ContextSupport.contextValue into a one-argument function, pairing the ResultSource
 * captured at construction with each HandlerSource passed in.
 */
package mapping;

import kotlin.jvm.functions.Function1;
import result.ResultSource;
import source.HandlerSource;

class ContextMapper implements Function1 {
    private final ResultSource source;

    public ContextMapper(ResultSource resultSource) {
        this.source = resultSource;
    }

    @Override
    public Object invoke(Object o) {
        return ContextSupport.contextValue(this.source, (HandlerSource) o);
    }
}
