/*
 * Base for handlers that turn a typed meta model T plus an optional param P into data D (process)
 * or a DTO E (map). The untyped handle and mapModel entry points cast their arguments to the
 * subclass's declared type arguments. MetaUtil.genericType reads those arguments by reflection
 * from the concrete class's direct superclass declaration.
 */
package io.ixvato.meta.core;

import io.ixvato.meta.core.utils.MetaUtil;

import java.io.Serializable;
import java.util.Objects;

public abstract class MetaHandler<T extends Serializable, E extends Serializable, P extends Serializable, D extends Serializable> {

    public final boolean empty() {
        return getClass().equals(EmptyHandler.class);
    }

    protected abstract D process(T model, P param);

    protected abstract E map(T model, P param);

    public final Object handle(Object meta, Object param) {
        // genericModelType is null when the concrete class's direct superclass is not a
        // parameterized MetaHandler, and requireNonNull then fails at once. A meta of another type
        // throws ClassCastException.
        T t = Objects.requireNonNull(genericModelType()).cast(meta);
        P p = param != null ? genericParamType().cast(param) : null;
        return process(t, p);
    }

    public final Object mapModel(Object model, Object param) {
        T t = Objects.requireNonNull(genericModelType()).cast(model);
        P p = param != null ? genericParamType().cast(param) : null;
        return map(t, p);
    }

    protected final Class<T> genericModelType() {
        return MetaUtil.genericType(this, 0);
    }

    protected final Class<E> genericDtoType() {
        return MetaUtil.genericType(this, 1);
    }

    protected final Class<P> genericParamType() {
        return MetaUtil.genericType(this, 2);
    }

    protected final Class<D> genericDataType() {
        return MetaUtil.genericType(this, 3);
    }
}
