/*
 * Checks that the rectangles of the used, non-deduced indexes lie on one line, as judged by
 * RectangleUtils.isInLine. The rectangles come from the parent's filterIndexRectangles.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;

import java.util.List;

/**
 *
 * Horizontal alignment rule
 *
 * Index must be in the same horizontal axe.
 *
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class HorizontalAlignementRule extends ARuleIndexZone {

    @JsonCreator
    public HorizontalAlignementRule(@JsonProperty("name") String name,
                          @JsonProperty("indexID") String indexID,
                          @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                          @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, "HorizontalAlignementRule", indexID, elementsRule, canBeIgnored);
    }

    /**
     * Indexes that are deduced or lack a rectangle are dropped before the line test, so they can
     * neither break nor satisfy it.
     */
    @Override
    protected boolean isRuleValidApply(List<IndexInfo> indexInfo) {
        List<Rectangle> rectangles = filterIndexRectangles(indexInfo);

        return RectangleUtils.isInLine(rectangles);
    }
}
