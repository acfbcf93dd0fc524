package io.ixvato.meta.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.ixvato.meta.core.HandlerGetter;

import java.io.Serializable;

/**
 * The meta JSON's "type" field as an enum constant; the handler model's own fields are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MetaModel<T extends HandlerGetter<?>> implements Serializable {

    /**
     * Bound by constant name from the JSON "type" field; an unknown name leaves it unset.
     */
    private T type;

    public T getType() {
        return type;
    }

    public void setType(T type) {
        this.type = type;
    }

    /**
     * False for a missing type, an unknown type or unparseable JSON.
     */
    public boolean valid() {
        return type != null;
    }
}
