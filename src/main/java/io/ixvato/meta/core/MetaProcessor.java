/*
 * Untyped access to one loaded meta: its id, the meta mapped to a DTO, and data computed from it.
 * The defaults give empty results, so implementations override only what they supply.
 */
package io.ixvato.meta.core;

import java.util.Optional;

public interface MetaProcessor {

    default Optional<String> getId() {
        return Optional.empty();
    }

    default Optional<Object> getMeta(Object params) {
        return Optional.empty();
    }

    default Optional<Object> getData(Object params) {
        return Optional.empty();
    }

    default boolean empty() {
        return getClass().equals(EmptyProcessor.class);
    }

}
