/*
 * A do-nothing handler whose types are all EmptyModel. Both steps hand the incoming model straight
 * back, and MetaHandler.empty() is true only for this exact class, so MetaProcessorImpl.getData
 * skips it.
 */
package io.ixvato.meta.core;

import io.ixvato.meta.core.model.EmptyModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmptyHandler extends MetaHandler<EmptyModel, EmptyModel, EmptyModel, EmptyModel> {

    private static final Logger log = LoggerFactory.getLogger(EmptyHandler.class);

    @Override
    protected EmptyModel process(EmptyModel model, EmptyModel param) {
        log.debug("EmptyHandler is handling model {} param {}", model, param);
        return model;
    }

    @Override
    protected EmptyModel map(EmptyModel model, EmptyModel param) {
        return model;
    }
}
