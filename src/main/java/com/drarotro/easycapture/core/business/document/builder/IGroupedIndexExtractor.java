package com.drarotro.easycapture.core.business.document.builder;

/**
 * Read-only view of an extractor grouping simple index extractors.
 */
public interface IGroupedIndexExtractor extends IDocIndexExtractor {
}
