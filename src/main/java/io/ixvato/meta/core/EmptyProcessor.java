/*
 * Overrides nothing, so every lookup returns an empty Optional.
 */
package io.ixvato.meta.core;

public class EmptyProcessor implements MetaProcessor {}
