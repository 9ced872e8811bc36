package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;

/**
 * Rule that controls that the rectangle of each index is different and doesn't overlap each other
 *
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ZoneDifferentRule extends ARuleIndexZone {

    @JsonCreator
    public ZoneDifferentRule(@JsonProperty("name") String name, @JsonProperty("indexID") String indexID, @JsonProperty("elementsRule") List<AElementRule> elementsRule, @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, "ZoneDifferentRule", indexID, elementsRule, canBeIgnored);
    }

    @Override
    protected boolean isRuleValidApply(List<IndexInfo> indexInfo) {
        List<Rectangle> rectangles = filterIndexRectangles(indexInfo);

        if (rectangles == null)
            return true;

        // Each pair is tested once, with j after i. A pair fails when the rectangles are equal or
        // when either one contains the other. Fewer than two rectangles always pass.
        for (int i = 0; i < rectangles.size(); i++) {
            for (int j = i + 1; j < rectangles.size(); j++) {
                if (rectangles.get(i).equals(rectangles.get(j)) || rectangles.get(i).contains(rectangles.get(j))
                        || rectangles.get(j).contains(rectangles.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }
}
