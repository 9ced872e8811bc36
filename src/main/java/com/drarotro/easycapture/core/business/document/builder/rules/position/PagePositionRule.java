/*
 * Checks that every used index that was not deduced sits on the same page. The page of the first
 * such index is the reference, and every other index is compared against it.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Check if the page position is the same for indexes
 *
 * This page check that for all indexes, the page number is the same.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class PagePositionRule extends ARuleIndexZone {

    @JsonCreator
    public PagePositionRule(@JsonProperty("name") String name, @JsonProperty("indexID") String indexID, @JsonProperty("elementsRule") List<AElementRule> elementsRule, @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, "PagePositionRule", indexID, elementsRule, canBeIgnored);
    }

    @Override
    protected boolean isRuleValidApply(List<IndexInfo> indexInfo) {
        // Deduced indexes are excluded, so only detected indexes constrain the page.
        List<IndexInfo> infos = filterUsedIndexInfo(indexInfo).stream()
                .filter(i -> !i.isDeduced())
                .collect(Collectors.toList());

        if (infos != null && !infos.isEmpty()) {
            // For example, pages [2, 2, 3] fail because 3 differs from the first page, 2. A single
            // index always passes.
            int page = infos.get(0).getNumPage();
            return infos.stream()
                    .mapToInt(AIndexInfo::getNumPage)
                    .allMatch(i -> i == page);
        }
        // With no detected used index there is nothing to compare, so the rule passes.
        return true;
    }
}
