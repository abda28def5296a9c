/*
 * Stateless shared function that casts its argument to ResultSource and returns
 * MappingSupport.resultValue for it.
 */
package mapping;

import kotlin.jvm.functions.Function1;
import result.ResultSource;

class ResultMapper implements Function1 {
    public static final ResultMapper INSTANCE = new ResultMapper();

    public ResultMapper() {
    }

    @Override
    public Object invoke(Object o) {
        return MappingSupport.resultValue((ResultSource) o);
    }
}
