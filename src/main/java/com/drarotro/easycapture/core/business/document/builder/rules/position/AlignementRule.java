/*
 * Checks that the rectangles of the used, non-deduced indexes form either a column or a line.
 * filterIndexRectangles supplies the rectangles, dropping indexes without a value or rectangle,
 * and RectangleUtils decides the geometry.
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
 * Index alignment rule
 *
 * This rule controls that the indexes are properly aligned (horizontally or vertically)
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class AlignementRule extends ARuleIndexZone {

    @JsonCreator
    public AlignementRule(@JsonProperty("name") String name,
                          @JsonProperty("indexID") String indexID,
                          @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                          @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, "AlignementRule", indexID, elementsRule, canBeIgnored);
    }

    /**
     * Passes if the rectangles satisfy either test, column first and then line. An index that is
     * deduced or has no rectangle never takes part in the check.
     */
    @Override
    protected boolean isRuleValidApply(List<IndexInfo> indexInfo) {
        List<Rectangle> rectangles = filterIndexRectangles(indexInfo);

        return (RectangleUtils.isInCol(rectangles)
                || RectangleUtils.isInLine(rectangles));
    }
}
