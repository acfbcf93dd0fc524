/*
 * Binds a cache key, an already converted meta model and the handler for that model, as built by
 * MetaService. getMeta sends the stored meta through the handler's map step with the caller's
 * params, and getData sends it through the process step. Each returns empty when there is no meta.
 */
package io.ixvato.meta.core;

import java.io.Serializable;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaProcessorImpl implements MetaProcessor {

    private static final Logger log = LoggerFactory.getLogger(MetaProcessorImpl.class);

    private final String id;

    private final Object meta;

    private final MetaHandler<? extends Serializable, ? extends Serializable, ? extends Serializable, ? extends Serializable> handler;

    private MetaProcessorImpl(
        String id,
        Object meta,
        MetaHandler<? extends Serializable, ? extends Serializable, ? extends Serializable, ? extends Serializable> handler
    ) {
        this.id = id;
        this.meta = meta;
        this.handler = handler;
    }

    public static MetaProcessor newInstance(
        String id,
        Object meta,
        MetaHandler<? extends Serializable, ? extends Serializable, ? extends Serializable, ? extends Serializable> handler
    ) {
        return new MetaProcessorImpl(id, meta, handler);
    }

    @Override
    public Optional<String> getId() {
        return Optional.ofNullable(id);
    }

    @Override
    public Optional<Object> getMeta(Object params) {
        // With an EmptyHandler, map returns the stored model itself, so getMeta still yields it
        // while getData yields empty.
        return Optional.ofNullable(meta).map(m -> handler.mapModel(m, params));
    }

    @Override
    public Optional<Object> getData(Object params) {
        // An EmptyHandler would only echo the model back, so it counts as having no data.
        if (meta == null || handler == null || handler.empty()) {
            return Optional.empty();
        }
        Object data = handler.handle(meta, params);
        log.debug("Data for meta {} is {}", this.meta, data);
        return Optional.ofNullable(data);
    }

}
