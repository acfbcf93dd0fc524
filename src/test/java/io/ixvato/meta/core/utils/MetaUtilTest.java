/*
 * Checks MetaUtil helpers: loadMeta falls back to the default for a null stream and returns null
 * on a parse error. convertMeta binds a map to MetaModel with the test Type as its type argument,
 * and genericType reads a handler superclass's type arguments.
 */
package io.ixvato.meta.core.utils;

import io.ixvato.meta.core.MetaServiceTest;
import io.ixvato.meta.core.model.MetaModel;

import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

class MetaUtilTest {

    @Test
    void loadMetaGivesDefaultForNullStreamAndNullForParseError() {
        assertEquals("default", MetaUtil.loadMeta(null, Object.class, "default"));
        // "{" is cut-off JSON, so parsing fails and the expected result is null rather than the
        // default.
        assertNull(MetaUtil.loadMeta(MetaServiceTest.json("{").get(), Object.class, "default"));
    }

    @Test
    void convertMetaFillsGenericTypeArguments() {
        // The last argument supplies MetaModel's type argument, so the string "NAME" is read as
        // the enum constant.
        MetaModel<?> model = MetaUtil.convertMeta(Map.of("type", "NAME"), MetaModel.class, null, MetaServiceTest.Type.class);
        assertEquals(MetaServiceTest.Type.NAME, model.getType());
        // Null input gives a model whose type is null, so valid() is false.
        assertFalse(MetaUtil.convertMetaModel(null, MetaServiceTest.Type.class).valid());
    }

    @Test
    void genericTypeReadsDirectSuperclassOnly() {
        MetaServiceTest.NameHandler handler = new MetaServiceTest.NameHandler();
        // Index 2 selects the third type argument of MetaHandler<NameModel, String, String,
        // String>, which is String.
        assertEquals(String.class, MetaUtil.genericType(handler, 2));
        // An anonymous subclass's direct superclass is NameHandler, which has no type arguments of
        // its own, so the result is null.
        assertNull(MetaUtil.genericType(new MetaServiceTest.NameHandler() {}, 0));
    }
}
