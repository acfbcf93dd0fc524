/*
 * Implemented by enum types whose constants name the handler class that MetaService loads for a
 * meta of that kind.
 */
package io.ixvato.meta.core;

public interface HandlerGetter<T extends MetaHandler<?, ?, ?, ?>> {

    Class<T> getHandlerClass();

}
