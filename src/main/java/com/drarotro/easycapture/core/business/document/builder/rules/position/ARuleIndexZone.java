package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Base class for position rules
 *
 * Position rules, position the indexes relative to each other, in zone and other rules, like the alignment.
 *
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class ARuleIndexZone extends ARuleIndex<AElementRule> {

    @JsonCreator
    public ARuleIndexZone(@JsonProperty("name") String name,
                          @JsonProperty("type") String type,
                          @JsonProperty("indexID") String indexID,
                          @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                          @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, type, indexID, elementsRule, canBeIgnored);
    }

    /**
     * Filter the used rectangle of the indexes found. This method filter the number to return a list
     * of rectangle in the detected index.
     *
     * You can override this method to add a particular filter and retrieve indexes with different constraint.
     *
     * @param indexes list of index found.
     * @return list of rectangle, associated to the index found (with the same id)
     */
    public List<Rectangle> filterIndexRectangles(List<IndexInfo> indexes) {
        // Deduced indexes and those without a rectangle are left out, so the position rules only
        // judge rectangles that were actually detected.
        return filterUsedIndexInfo(indexes).stream()
                .filter(i -> !i.isDeduced())
                .filter(i -> i.getValue() != null && i.getValue().getRectangle() != null)
                .map(i -> i.getValue().getRectangle())
                .collect(Collectors.toList());
    }

    /**
     * get my own index (with the same index id)
     *
     * @param indexes list of index found.
     * @return index found corresponding to the index info, null else
     */
    public IndexInfo getMyIndexInfo(List<IndexInfo> indexes) {
        // Returns the first index with this rule's id, or null when none is present.
        for (IndexInfo index: indexes) {
            if (index.getId().equals(getIndexID())) {
                return index;
            }
        }
        return null;
    }

    @Override
    public boolean isRuleValid(List<IndexInfo> indexInfos, boolean skipMissingIndex) {
        // When missing indexes may be skipped, the superclass check is bypassed and
        // isRuleValidApply runs directly. Every position rule must therefore accept absent indexes
        // or rectangles on its own.
        if (!skipMissingIndex) {
            return super.isRuleValid(indexInfos, skipMissingIndex);
        }
        return isRuleValidApply(indexInfos);
    }
}
