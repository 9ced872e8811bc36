package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.business.document.builder.transcoder.IValueTranscoder;

/**
 * Read-only view of a simple index extractor.
 */
public interface IIndexExtractor extends IDocIndexExtractor {
    IValueTranscoder getValueTranscoder();
}
