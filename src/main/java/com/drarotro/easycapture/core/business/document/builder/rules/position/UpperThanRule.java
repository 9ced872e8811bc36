/*
 * Checks that this rule's own index starts no lower than any other used, non-deduced index. The
 * check compares the Y1 coordinates of their rectangles. The own index is found by id, the others
 * come from filterUsedIndexInfo, and a single strictly smaller Y1 fails the rule.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.List;

/**
 * Check that the current index is above all other used indexes.
 *
 * No other non-deduced index may have its rectangle start higher than the current index.
 *
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class UpperThanRule extends ARuleIndexZone {

    @JsonCreator
    public UpperThanRule(@JsonProperty("name") String name,
                         @JsonProperty("indexID") String indexID,
                         @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                         @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, "UpperThanRule", indexID, elementsRule, canBeIgnored);
    }

    @Override
    protected boolean isRuleValidApply(List<IndexInfo> indexInfo) {
        IndexInfo myIndex = getMyIndexInfo(indexInfo);
        // If this list contains the index itself, its equal Y1 never trips the strict comparison
        // below.
        List<IndexInfo> otherIndexes = filterUsedIndexInfo(indexInfo);

        // Without an own index, value or rectangle, there is no reference position and the rule
        // passes.
        if (myIndex != null && myIndex.getValue() != null && myIndex.getValue().getRectangle() != null) {
            double minY = myIndex.getValue().getRectangle().getY1();
            for (IndexInfo otherIndex: otherIndexes) {
                if (!otherIndex.isDeduced() && otherIndex.getValue() != null && otherIndex.getValue().getRectangle() != null) {
                    // For example, if the own Y1 is 120, another index at Y1 100 fails the rule,
                    // while one at 120 or 150 does not.
                    if (otherIndex.getValue().getRectangle().getY1() < minY) {
                        return false;
                    }
                }
            }
        }
        // Others that are deduced or have no rectangle are skipped, so they never cause a failure.
        return true;
    }
}
