package com.drarotro.easycapture.core.business.document.builder;

/**
 * How a zone of an element extractor is searched.
 */
public enum ExtendedZoneSearch {
    // The zone is always widened to its horizontal and/or vertical band.
    EXTENDED_ZONE,
    // The zone is widened only when the exact zone holds nothing.
    EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE
}
