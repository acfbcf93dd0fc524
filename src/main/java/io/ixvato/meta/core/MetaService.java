/*
 * Builds MetaProcessors from JSON meta streams and caches them by key. One public overload accepts
 * meta of any constant of an enum type. The other requires meta to match a given constant and
 * prefixes the key with it. The private loader parses the JSON into a MetaModel whose type is an
 * enum constant and asks that constant for its handler class. It then creates the handler through
 * the injected loader, converts the meta to the handler's model type and caches the processor.
 * Missing inputs yield an EmptyProcessor, and invalid meta throws IllegalArgumentException.
 */
package io.ixvato.meta.core;

import io.ixvato.meta.core.component.WeakConcurrentHashMap;
import io.ixvato.meta.core.model.MetaModel;
import io.ixvato.meta.core.utils.MetaUtil;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetaService<M extends MetaHandler<?, ?, ?, ?>> {

    private static final Logger log = LoggerFactory.getLogger(MetaService.class);

    /**
     * Creates the handler for a class named by the meta's enum constant; it is called once per
     * cache miss.
     */
    private final Function<Class<M>, M> handlerLoader;

    /**
     * Entries are held for 60000 ms, the map's time to live.
     */
    private final Map<String, MetaProcessor> cache = new WeakConcurrentHashMap<>(60000L);

    private <T extends HandlerGetter<? extends MetaHandler<?, ?, ?, ?>>> MetaProcessor loadProcessor(
        String key,
        InputStream metaJson,
        Class<T> enumType,
        Object enumValue
    ) {
        if (key == null || key.isEmpty() || metaJson == null || enumType == null) {
            return new EmptyProcessor();
        }
        if (!Enum.class.isAssignableFrom(enumType)) {
            return new EmptyProcessor();
        }
        // A cache hit skips reading metaJson entirely, so the stream is closed unread.
        if (cache.containsKey(key)) {
            try {
                metaJson.close();
            } catch (IOException e) {
                log.error("Error closing meta file: {}", e.getMessage());
            }
            return cache.get(key);
        }
        // loadMeta gives null for an empty or unparsable stream, and convertMeta passes null
        // through as the fresh default MetaModel, so such input reaches the valid() check.
        Object meta = MetaUtil.loadMeta(metaJson, Object.class);
        MetaModel<T> type = MetaUtil.convertMetaModel(meta, enumType);
        if (!type.valid()) {
            throw new IllegalArgumentException("The meta model is not valid");
        }
        // Only the constant-taking overload passes enumValue. Both sides are compared as strings,
        // so meta declaring type A that is loaded through constant B is rejected.
        if (enumValue != null) {
            String typeValue = String.valueOf(enumValue);
            String metaValue = String.valueOf(type.getType());
            if (!typeValue.equals(metaValue)) {
                throw new IllegalArgumentException("The enum value is not equal to the meta value");
            }
        }
        Class<?> clazz = type.getType().getHandlerClass();
        if (clazz == null || !MetaHandler.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException("The class of " + clazz + " is not Assignable for MetaHandler.class");
        }
        @SuppressWarnings("unchecked")
        Class<M> handlerClass = (Class<M>) clazz;
        // The handler is created before the meta is converted because the target model type comes
        // from the handler's declared type arguments.
        MetaHandler<?, ?, ?, ?> handler = handlerLoader.apply(handlerClass);
        Object metaModel = MetaUtil.convertMeta(meta, handler.genericModelType());
        if (metaModel == null) {
            throw new IllegalArgumentException("The meta is not convertible to " + handler.genericModelType());
        }
        MetaProcessor processor = MetaProcessorImpl.newInstance(key, metaModel, handler);
        // Every failure above throws before this point, so only fully built processors are cached.
        cache.put(key, processor);
        return processor;
    }

    public <T extends HandlerGetter<? extends MetaHandler<?, ?, ?, ?>>> MetaProcessor loadProcessor(
        String key,
        Supplier<InputStream> metaJson,
        Class<T> enumType
    ) {
        if (metaJson == null) {
            return new EmptyProcessor();
        }
        // get() opens the stream even when the key is already cached; the private method then
        // closes it unread.
        return loadProcessor(key, metaJson.get(), enumType, null);
    }

    public <T extends HandlerGetter<? extends MetaHandler<?, ?, ?, ?>>> MetaProcessor loadProcessor(
        String key,
        Supplier<InputStream> metaJson,
        T enumValue
    ) {
        if (metaJson == null || enumValue == null) {
            return new EmptyProcessor();
        }
        if (!(enumValue instanceof Enum)) {
            return new EmptyProcessor();
        }
        @SuppressWarnings("unchecked")
        Class<T> enumType = (Class<T>) enumValue.getClass();
        // For constant A and key x the cache key becomes A-x, which keeps entries for different
        // constants apart under the same key.
        String id = MessageFormat.format("{0}-{1}", enumValue, key);
        return loadProcessor(id, metaJson.get(), enumType, enumValue);
    }

    public MetaService(Function<Class<M>, M> handlerLoader) {
        this.handlerLoader = handlerLoader;
    }
}
