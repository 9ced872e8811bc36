package com.drarotro.easycapture.core.business.document.builder;

/**
 * Kind of zone filtering of an element extractor.
 */
public enum ExtractorZoneType {
    ZoneFixe,
    VerticalZoning,
    HorizontalZoning,
    HorizontalAndVerticalZoning
}
