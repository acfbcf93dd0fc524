/*
 * A serializable placeholder with no fields. Ignoring unknown JSON properties lets Jackson convert
 * any meta object into it.
 */
package io.ixvato.meta.core.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EmptyModel implements Serializable {
    @Override
    public String toString() {
        return "EmptyModel()";
    }
}
