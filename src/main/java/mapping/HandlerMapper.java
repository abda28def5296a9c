/*
 * Function that hands each HandlerSource it receives, together with the HandlerFactory given at
 * construction, to Fetcher.fetch.
 */
package mapping;

import handler.HandlerFactory;
import kotlin.jvm.functions.Function1;
import source.HandlerSource;

class HandlerMapper implements Function1 {
    private final HandlerFactory factory;

    public HandlerMapper(HandlerFactory handlerFactory) {
        this.factory = handlerFactory;
    }

    @Override
    public Object invoke(Object o) {
        return Fetcher.fetch(this.factory, (HandlerSource) o);
    }
}
