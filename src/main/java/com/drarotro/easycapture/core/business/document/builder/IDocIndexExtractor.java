package com.drarotro.easycapture.core.business.document.builder;

/**
 * Read-only view of an index extractor.
 */
public interface IDocIndexExtractor {
    String getId();

    String getType();
}
