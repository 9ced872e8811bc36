package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.model.physical.Rectangle;

/**
 * Search zone of an element extractor. The zone is in percent of the page.
 */
public class ZoneExtractorInfo {
    public Rectangle zone;
    public ExtractorZoneType zoneType;

    public ZoneExtractorInfo() {
    }

    public ZoneExtractorInfo(Rectangle zone, ExtractorZoneType zoneType) {
        this.zone = zone;
        this.zoneType = zoneType;
    }
}
