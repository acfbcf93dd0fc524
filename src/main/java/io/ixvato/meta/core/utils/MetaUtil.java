/*
 * Static Jackson helpers for the meta pipeline. loadMeta parses a JSON stream into a plain Object
 * of maps, lists and scalars, and convertMeta reshapes that into typed models such as MetaModel or
 * a handler's model type. genericType recovers a subclass's type arguments so the target type is
 * known at runtime. Read and conversion errors are logged and turned into null rather than thrown.
 */
package io.ixvato.meta.core.utils;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.ixvato.meta.core.HandlerGetter;
import io.ixvato.meta.core.model.MetaModel;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaUtil {

    private static final Logger log = LoggerFactory.getLogger(MetaUtil.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static <T extends HandlerGetter<?>> MetaModel<T> convertMetaModel(Object meta, Class<T> genericType) {
        // MetaModel.class is raw, so genericType is passed along to build MetaModel<T> and let
        // Jackson convert its type field into a T.
        MetaModel<T> model = convertMeta(meta, MetaModel.class, new MetaModel<>(), genericType);
        return (model == null || !model.valid()) ? new MetaModel<>() : model;
    }

    public static <T> T convertMeta(Object meta, Class<T> clazz) {
        return convertMeta(meta, clazz, null);
    }

    public static <T> T convertMeta(Object meta, Class<T> clazz, T defaultValue, Class<?>... genericTypes) {
        if (meta == null) {
            return defaultValue;
        }
        try {
            log.debug("convertMeta: {}", meta);
            // With no genericTypes this resolves to clazz itself.
            JavaType javaType = MAPPER.getTypeFactory().constructParametricType(clazz, genericTypes);
            return MAPPER.convertValue(meta, javaType);
        } catch (Exception e) {
            log.error("Error converting meta file", e);
        }
        // The default is returned only for null meta; a conversion failure gives null.
        return null;
    }

    public static <T> T loadMeta(InputStream meta, Class<T> clazz) {
        return loadMeta(meta, clazz, null);
    }

    public static <T> T loadMeta(InputStream meta, Class<T> clazz, T defaultValue) {
        if (meta == null) {
            return defaultValue;
        }
        try {
            // A stream with no bytes at all is empty and loads as the default.
            PushbackInputStream stream = new PushbackInputStream(meta);
            int first = stream.read();
            if (first == -1) {
                return defaultValue;
            }
            // Pushing the byte back lets Jackson read the stream from its first byte.
            stream.unread(first);
            return MAPPER.readValue(stream, clazz);
        } catch (IOException e) {
            log.error("Error reading meta file: {}", e.getMessage());
        } catch (Exception e) {
            log.error("Error parsing meta file", e);
        }
        return null;
    }

    public static <T> Class<T> genericType(Object object, int index) {
        if (object == null) {
            return null;
        }
        // Only the direct superclass is inspected, so for a class X extends MetaHandler<A, B, C,
        // D>, index 2 gives C. A class one level further down, or one with a raw superclass,
        // yields null.
        Type superClass = object.getClass().getGenericSuperclass();
        if (!(superClass instanceof ParameterizedType)) {
            return null;
        }
        ParameterizedType parameterizedType = (ParameterizedType) superClass;
        Type[] typeArguments = parameterizedType.getActualTypeArguments();
        if (typeArguments.length < index + 1) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Class<T> clazz = (Class<T>) typeArguments[index];
        return clazz;
    }
}
