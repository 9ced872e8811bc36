/*
 * Defines the base of a rule tied to one target index (indexID) whose result depends on other
 * indexes referenced by the IndexElement entries in elementsRule. Callers pass the detected
 * IndexInfo list. isRuleValid first checks that every referenced id and the target id are present,
 * and only then hands the list to the subclass's isRuleValidApply. The used-id helpers all derive
 * from getUsedIndexToCalculate, so a new kind of element that references an index has to be
 * handled there. Jackson rebuilds the concrete subclass from the "type" property.
 */
package com.drarotro.easycapture.core.business.document.builder.rules;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.IndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDateExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.RuleDecimalExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ARuleIndexZone;
import com.drarotro.easycapture.core.business.document.builder.rules.position.AlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.HorizontalAlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.PagePositionRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.SpecificPageRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.UpperThanRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.VerticalAlignementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.position.ZoneDifferentRule;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Jackson reads the "type" property to pick the subclass. Each name below equals the class's
 * simple name, and RuleDateExpression passes that same string to the constructor, so the stored
 * type field matches the JSON tag.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = RuleDecimalExpression.class, name = "RuleDecimalExpression"),
    @JsonSubTypes.Type(value = RuleDateExpression.class, name = "RuleDateExpression"),
    @JsonSubTypes.Type(value = HorizontalAlignementRule.class, name = "HorizontalAlignementRule"),
    @JsonSubTypes.Type(value = VerticalAlignementRule.class, name = "VerticalAlignementRule"),
    @JsonSubTypes.Type(value = PagePositionRule.class, name = "PagePositionRule"),
    @JsonSubTypes.Type(value = ZoneDifferentRule.class, name = "ZoneDifferentRule"),
    @JsonSubTypes.Type(value = AlignementRule.class, name = "AlignementRule"),
    @JsonSubTypes.Type(value = ARuleIndexExpression.class, name = "ARuleIndexExpression"),
    @JsonSubTypes.Type(value = ARuleIndexZone.class, name = "ARuleIndexZone"),
    @JsonSubTypes.Type(value = UpperThanRule.class, name = "UpperThanRule"),
    @JsonSubTypes.Type(value = SpecificPageRule.class, name = "SpecificPageRule"),
})
public abstract class ARuleIndex<T extends AElementRule> {

    private String name;
    private String type;
    // Id of the index the rule is about; getUsedIndexID appends it after the referenced ids.
    private String indexID;
    // Ordered operands of the rule; may be null, which the id helpers treat as an empty list.
    private List<T> elementsRule;
    private boolean canBeIgnored;

    @JsonCreator
    public ARuleIndex(@JsonProperty("name") String name, @JsonProperty("type") String type,
                      @JsonProperty("indexID") String indexID, @JsonProperty("elementsRule") List<T> elementsRule,
                      @JsonProperty("canBeIgnored") boolean canBeIgnored) {
        this.name = name;
        this.type = type;
        this.indexID = indexID;
        this.elementsRule = elementsRule;
        this.canBeIgnored = canBeIgnored;
    }

    // Lenient form: a rule whose indexes are not all detected counts as valid, so missing data
    // never fails it.
    public boolean isRuleValid(List<IndexInfo> indexInfos) {
        return isRuleValid(indexInfos, true);
    }

    // Returns validWithoutAllElements as soon as one used id is absent, without evaluating the
    // rule. For example, elements referencing A and B with target C and detected ids {A, C} give
    // the flag back unevaluated.
    public boolean isRuleValid(List<IndexInfo> indexInfos, boolean validWithoutAllElements) {
        List<String> ids = indexInfos.stream().map(AIndexInfo::getId).collect(Collectors.toList());
        for (String t : getUsedIndexID()) {
            if (!ids.contains(t)) {
                return validWithoutAllElements;
            }
        }
        return isRuleValidApply(indexInfos);
    }

    // Unlike isRuleValid, this ignores the target indexID and checks only the referenced ids; with
    // no IndexElement entries the empty stream makes allMatch return true.
    @JsonIgnore
    public boolean hasEnoughIndexToProcess(List<String> indexIDs) {
        List<String> usedIndex = getUsedIndexToCalculate();
        return usedIndex.stream().allMatch(indexIDs::contains);
    }

    // Builds a new list on each call and appends indexID last, even when it is null or already
    // listed, so duplicates reach callers as they are.
    @JsonIgnore
    public List<String> getUsedIndexID() {
        List<String> usedIndex = getUsedIndexToCalculate();
        usedIndex.add(indexID);
        return usedIndex;
    }

    @JsonIgnore
    public List<String> getUsedIndexToCalculate() {
        // A null element list gives an empty list instead of failing, so such a rule depends only
        // on its target index.
        if (elementsRule == null)
            return new ArrayList<>();
        return ListOperationUtils.filterAndCastList(elementsRule.stream(), IndexElement.class)
            .map(IndexElement::getIndexID).collect(Collectors.toList());
    }

    // Called only once every used id is present in indexInfos; implementations compute their
    // result from that list.
    protected abstract boolean isRuleValidApply(List<IndexInfo> indexInfos);

    // Null entries in the used-id list are skipped, so a null pIndexID always gives false.
    public boolean isIndexUsed(String pIndexID) {
        for (String elementIDS : getUsedIndexID()) {
            if (elementIDS != null && elementIDS.equals(pIndexID)) {
                return true;
            }
        }
        return false;
    }

    // Keeps input order and duplicates; the used-id list is built once before filtering, not once
    // per element.
    public List<IndexInfo> filterUsedIndexInfo(List<IndexInfo> indexes) {
        List<String> usedIndexes = getUsedIndexID();
        return indexes.stream().filter(i -> usedIndexes.contains(i.getId())).collect(Collectors.toList());
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<T> getElementsRule() {
        return elementsRule;
    }

    public void setElementsRule(List<T> elementsRule) {
        this.elementsRule = elementsRule;
    }

    public boolean getCanBeIgnored() {
        return canBeIgnored;
    }

    public void setCanBeIgnored(boolean canBeIgnored) {
        this.canBeIgnored = canBeIgnored;
    }

    public String getIndexID() {
        return indexID;
    }

    public void setIndexID(String indexID) {
        this.indexID = indexID;
    }
}
