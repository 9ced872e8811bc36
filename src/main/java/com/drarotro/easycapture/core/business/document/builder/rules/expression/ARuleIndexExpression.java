/*
 * Adds a comparator, a validation level and a search constraint to ARuleIndex, for rules that
 * compute a value from their operands and compare it with an index value. Deduction is allowed
 * only when the constraint is DeductionEnable and every referenced id is detected. validRule
 * checks the rule against the main index values found. It tests them all in one call when the
 * template places some operand under a different parent extractor than the target, and one by one
 * otherwise. Subclasses supply the computation through calcul, deduce and getAccuracy.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
public abstract class ARuleIndexExpression extends ARuleIndex<AElementRule> {
    private ExpressionRuleComparator comparator;
    private ValidationLevel validationLevel;
    private SearchConstraint searchConstraint;

    @JsonCreator
    public ARuleIndexExpression(@JsonProperty("name") String name,
                                @JsonProperty("type") String type,
                                @JsonProperty("indexID") String indexID,
                                @JsonProperty("elementsRule") List elementsRule,
                                @JsonProperty("canBeIgnored") boolean canBeIgnored,
                                @JsonProperty("comparator") ExpressionRuleComparator comparator,
                                @JsonProperty("validationLevel") ValidationLevel validationLevel,
                                @JsonProperty("searchConstraint") SearchConstraint searchConstraint) {
        super(name, type, indexID, elementsRule, canBeIgnored);
        this.comparator = comparator;
        this.validationLevel = validationLevel;
        this.searchConstraint = searchConstraint;
    }

    public ExpressionRuleComparator getComparator() {
        return comparator;
    }

    public void setComparator(ExpressionRuleComparator comparator) {
        this.comparator = comparator;
    }

    public ValidationLevel getValidationLevel() {
        return validationLevel;
    }

    public void setValidationLevel(ValidationLevel validationLevel) {
        this.validationLevel = validationLevel;
    }

    public SearchConstraint getSearchConstraint() {
        return searchConstraint;
    }

    public void setSearchConstraint(SearchConstraint searchConstraint) {
        this.searchConstraint = searchConstraint;
    }

    @JsonIgnore
    public boolean canDeduce() {
        return searchConstraint != null && searchConstraint == SearchConstraint.DeductionEnable;
    }

    @JsonIgnore
    public boolean canDeduce(List<IndexInfo> indexInfos) {
        if (!canDeduce())
            return false;
        return containAllIndex(indexInfos);
    }

    @JsonIgnore
    public boolean canCalculDefault(List<IndexInfo> indexInfos) {
        return containAllIndex(indexInfos);
    }

    private boolean containAllIndex(List<IndexInfo> indexInfos) {
        List<String> idxInfosId = indexInfos.stream().map(AIndexInfo::getId).collect(Collectors.toList());
        // True when there are no IndexElement entries, or no element list. Only ids are compared,
        // not values.
        return getElementsRule() == null || ListOperationUtils.filterAndCastList(getElementsRule().stream(), IndexElement.class)
            .map(IndexElement::getIndexID).allMatch(idxInfosId::contains);
    }

    /**
     * True when at least one IndexElement has a different parent extractor than the target index,
     * comparing parents by reference; a null element list gives false. The target's parent is cast
     * to DocIndexGroupedExtractor, so any other parent type throws ClassCastException.
     */
    private boolean mainIndexShouldBeAdd(GenericTemplate template) {
        if (getElementsRule() != null) {
            DocIndexGroupedExtractor mainParent = (DocIndexGroupedExtractor) template.getParentByExtractorID(this.getIndexID());
            for (AElementRule e : getElementsRule()) {
                if (e instanceof IndexElement && mainParent != template.getParentByExtractorID(((IndexElement) e).getIndexID())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Test la validité de la règle par rapport aux mains index trouvé
     */
    public boolean validRule(List<IndexInfo> mainIndex, List<IndexInfo> infos, GenericTemplate template) {
        // Operands from another parent: all main index values go to calcul in one call with
        // shouldSum set.
        if (mainIndexShouldBeAdd(template)) {
            return calcul(mainIndex, infos, template, true);
        }

        // Otherwise every main index must pass on its own, and an empty list passes.
        for (IndexInfo indexRes : mainIndex) {
            if (!calcul(indexRes, infos, template))
                return false;
        }
        return true;
    }

    @JsonIgnore
    public abstract int getAccuracy();

    public abstract String deduce(List<IndexInfo> indexInfos);

    /**
     * Receives the whole main index list; RuleDateExpression ignores shouldSum and checks only the
     * first entry.
     */
    protected abstract boolean calcul(List<IndexInfo> mainIndex, List<IndexInfo> infos, GenericTemplate template, boolean shouldSum);

    protected abstract boolean calcul(IndexInfo mainIndexs, List<IndexInfo> infos, GenericTemplate template);

}
