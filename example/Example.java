/*
 * Builds a MetaService that creates each handler through its no-argument constructor. It then
 * loads a processor for args[0], using that path both as the id and as the file read by the stream
 * supplier. Finally it prints the processor's id, meta and data for the optional param in args[1].
 * The Type enum ties each type value to a handler class. PriceHandler turns a PriceModel into a
 * text line for the meta and a total price for the data.
 */
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.ixvato.meta.core.EmptyHandler;
import io.ixvato.meta.core.HandlerGetter;
import io.ixvato.meta.core.MetaHandler;
import io.ixvato.meta.core.MetaProcessor;
import io.ixvato.meta.core.MetaService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;

/**
 * A caller's code: loads the processor for the meta JSON file in args[0] and prints its id, meta
 * and data for the param in args[1].
 */
public class Example {

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PriceModel implements Serializable {
        public String item;
        public double unitPrice;
    }

    public static class PriceHandler extends MetaHandler<PriceModel, String, String, Double> {
        @Override
        protected Double process(PriceModel model, String param) {
            // A null param counts as quantity 1. For example, unitPrice 2.5 with param "4" gives
            // 10.0. A non-numeric param makes Integer.parseInt throw NumberFormatException.
            return model.unitPrice * (param == null ? 1 : Integer.parseInt(param));
        }

        @Override
        protected String map(PriceModel model, String param) {
            // For example, item "pen", unitPrice 2.5 and a null param give "1 x pen at 2.5".
            return (param == null ? "1" : param) + " x " + model.item + " at " + model.unitPrice;
        }
    }

    public enum Type implements HandlerGetter<MetaHandler<?, ?, ?, ?>> {
        PRICE(PriceHandler.class), EMPTY(EmptyHandler.class);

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

    public static void main(String[] args) {
        // Reflective failures, such as a class without a usable no-argument constructor, are
        // rethrown as IllegalStateException.
        MetaService<MetaHandler<?, ?, ?, ?>> service = new MetaService<>(clazz -> {
            try {
                return clazz.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // The lambda cannot throw the checked IOException, so a missing or unreadable file
        // surfaces as UncheckedIOException.
        MetaProcessor processor = service.loadProcessor(args[0], () -> {
            try {
                return new FileInputStream(args[0]);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }, Type.class);
        // Without a second argument the param is null, which PriceHandler reads as quantity 1.
        String param = args.length > 1 ? args[1] : null;
        // Each Optional that is empty prints as an empty string.
        System.out.println("id: " + processor.getId().orElse(""));
        System.out.println("meta: " + processor.getMeta(param).orElse(""));
        System.out.println("data: " + processor.getData(param).orElse(""));
    }
}
