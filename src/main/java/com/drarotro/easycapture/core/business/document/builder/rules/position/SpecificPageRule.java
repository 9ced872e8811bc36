/*
 * Checks that this rule's own index lies on one of the allowed pages. Each allowed page is given
 * as a decimal constant in the element list. The own index is found by id through getMyIndexInfo,
 * and its page number is matched against the constants.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.position;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.List;

/**
 * Check that an index is on a specific page of the final document
 *
 * The elementRule, contains an array of int, that represents all possible page number, for that index.
 *
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class SpecificPageRule extends ARuleIndexZone {

    @JsonCreator
    public SpecificPageRule(@JsonProperty("name") String name, @JsonProperty("indexID") String indexID, @JsonProperty("elementsRule") List<AElementRule> elementsRule, @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        super(name, "SpecificPageRule", indexID, elementsRule, canBeIgnored);
    }

    @Override
    protected boolean isRuleValidApply(List<IndexInfo> indexInfo) {

        // Takes the first index info whose id equals this rule's index id.
        IndexInfo info = getMyIndexInfo(indexInfo);
        // Passes when the own index is absent or no page elements are set.
        if (info != null && getElementsRule() != null && !getElementsRule().isEmpty()) {
            // Elements of other types are dropped, so only decimal constants count as allowed
            // pages.
            List<DecimalConstantElement> decimalConstantElements = ListOperationUtils.filterAndCastList(getElementsRule(), DecimalConstantElement.class);
            // The double constant is compared with the int page number, so 2.0 matches page 2 and
            // a value like 2.5 matches no page.
            return decimalConstantElements.stream().anyMatch(e -> e.getValue() == info.getNumPage());
        }
        return true;
    }
}
