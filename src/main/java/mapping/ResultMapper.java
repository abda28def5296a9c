package mapping;

import pm.l_2;
import result.ResultSource;

/**
 * Stateless mapper from ResultSource to its value. Reuse the shared INSTANCE.
 */
class ResultMapper implements l_2 {
    public static final ResultMapper INSTANCE = new ResultMapper();

    public ResultMapper() {
    }

    @Override
    public Object invoke(Object o) {
        return MappingSupport.resultValue((ResultSource) o);
    }
}
