/*
 * Tests MetaService.loadProcessor with a NameHandler that builds its meta and data strings from
 * the model's name and the param. The Type enum also holds EmptyHandler and a class that is not a
 * handler. A shared service creates handlers reflectively, and json wraps a string as a fresh
 * UTF-8 stream on each call. The cases cover ids built from an enum class or a constant, empty
 * processors for missing input, error messages for invalid meta, reuse by key, streams that report
 * nothing available, and the empty placeholders.
 */
package io.ixvato.meta.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.ixvato.meta.core.model.EmptyModel;
import io.ixvato.meta.core.utils.MetaUtil;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class MetaServiceTest {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class NameModel implements Serializable {
        public String name;
    }

    public static class NameHandler extends MetaHandler<NameModel, String, String, String> {
        @Override
        protected String process(NameModel model, String param) {
            return "data " + model.name + " " + param;
        }

        @Override
        protected String map(NameModel model, String param) {
            return "meta " + model.name + " " + param;
        }
    }

    public enum Type implements HandlerGetter<MetaHandler<?, ?, ?, ?>> {
        /**
         * NOT_HANDLER maps to String, which the unchecked cast in getHandlerClass lets through;
         * invalidMetaThrows expects loading it to throw IllegalArgumentException.
         */
        NAME(NameHandler.class), EMPTY(EmptyHandler.class), NOT_HANDLER(String.class);

        private final Class<?> handlerClass;

        Type(Class<?> handlerClass) {
            this.handlerClass = handlerClass;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Class<MetaHandler<?, ?, ?, ?>> getHandlerClass() {
            return (Class<MetaHandler<?, ?, ?, ?>>) handlerClass;
        }
    }

    private final MetaService<MetaHandler<?, ?, ?, ?>> service = new MetaService<>(clazz -> {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    });

    public static Supplier<InputStream> json(String json) {
        // Each get returns a new stream, so one supplier can be read more than once.
        return () -> new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void loadsProcessorByEnumTypeAndUsesIt() {
        MetaProcessor processor = service.loadProcessor("k", json("{\"type\":\"NAME\",\"name\":\"x\"}"), Type.class);
        // When loading by enum class, the id is the key unchanged.
        assertEquals(Optional.of("k"), processor.getId());
        assertEquals(Optional.of("meta x p"), processor.getMeta("p"));
        assertEquals(Optional.of("data x p"), processor.getData("p"));
        // A null param is passed through and concatenated as the text "null".
        assertEquals(Optional.of("data x null"), processor.getData(null));
    }

    @Test
    void loadsProcessorByEnumConstant() {
        MetaProcessor processor = service.loadProcessor("k", json("{\"type\":\"NAME\",\"name\":\"x\"}"), Type.NAME);
        // When loading by constant, the id is the constant's name, a dash and the key. Meta whose
        // type differs from that constant is rejected.
        assertEquals(Optional.of("NAME-k"), processor.getId());
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> service.loadProcessor("other", json("{\"type\":\"EMPTY\"}"), Type.NAME));
        assertEquals("The enum value is not equal to the meta value", e.getMessage());
    }

    @Test
    void missingInputGivesEmptyProcessor() {
        Supplier<InputStream> meta = json("{\"type\":\"NAME\"}");
        // The test expects an empty processor, not an exception, for an empty or null key, a null
        // supplier, a supplier yielding null, a null type class, and a type class that is not an
        // enum.
        assertTrue(service.loadProcessor("", meta, Type.class).empty());
        assertTrue(service.loadProcessor(null, meta, Type.class).empty());
        assertTrue(service.loadProcessor("k", null, Type.class).empty());
        assertTrue(service.loadProcessor("k", () -> null, Type.class).empty());
        assertTrue(service.loadProcessor("k", meta, (Class<Type>) null).empty());
        assertTrue(service.loadProcessor("k", meta, HandlerGetter.class).empty());
    }

    @Test
    void invalidMetaThrows() {
        // An unknown constant, a missing type and unparsable text are each expected to give the
        // same "not valid" message.
        for (String meta : new String[] {"{\"type\":\"UNKNOWN\"}", "{\"name\":\"x\"}", "not json"}) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> service.loadProcessor("k", json(meta), Type.class));
            assertEquals("The meta model is not valid", e.getMessage());
        }
        assertThrows(IllegalArgumentException.class,
            () -> service.loadProcessor("k", json("{\"type\":\"NOT_HANDLER\"}"), Type.class));
    }

    @Test
    void secondLoadWithSameKeyIsCachedWithoutParsing() {
        MetaProcessor first = service.loadProcessor("k", json("{\"type\":\"NAME\",\"name\":\"x\"}"), Type.class);
        AtomicBoolean closed = new AtomicBoolean();
        // This supplier's content would fail to parse, so getting back the same instance shows
        // that key "k" was served without parsing. The flag shows the stream was still opened and
        // closed.
        Supplier<InputStream> cached = () -> new FilterInputStream(json("not json").get()) {
            @Override
            public void close() {
                closed.set(true);
            }
        };
        assertSame(first, service.loadProcessor("k", cached, Type.class));
        assertTrue(closed.get());
    }

    @Test
    void loadsMetaFromStreamThatReportsNothingAvailable() {
        // Reporting zero available bytes checks that loading reads the stream itself rather than
        // trusting available().
        Supplier<InputStream> meta = () -> new FilterInputStream(json("{\"type\":\"NAME\",\"name\":\"x\"}").get()) {
            @Override
            public int available() {
                return 0;
            }
        };
        assertEquals(Optional.of("meta x p"), service.loadProcessor("k", meta, Type.class).getMeta("p"));
        // An empty stream is expected to yield the given default.
        assertEquals("default", MetaUtil.loadMeta(new ByteArrayInputStream(new byte[0]), Object.class, "default"));
    }

    @Test
    void emptyPlaceholders() {
        MetaProcessor empty = new EmptyProcessor();
        assertTrue(empty.empty());
        assertEquals(Optional.empty(), empty.getId());
        assertEquals(Optional.empty(), empty.getMeta("p"));
        assertEquals(Optional.empty(), empty.getData("p"));

        // A type of EMPTY with extra fields still gives a non-empty processor, whose meta is an
        // EmptyModel and whose data is empty.
        MetaProcessor processor = service.loadProcessor("k", json("{\"type\":\"EMPTY\",\"any\":[1]}"), Type.class);
        assertFalse(processor.empty());
        assertInstanceOf(EmptyModel.class, processor.getMeta(null).orElseThrow());
        assertEquals(Optional.empty(), processor.getData(null));
        assertTrue(new EmptyHandler().empty());
        // empty() is true for EmptyHandler itself but false for an anonymous subclass, so the
        // result depends on the exact runtime class.
        assertFalse(new EmptyHandler() {}.empty());
    }
}
