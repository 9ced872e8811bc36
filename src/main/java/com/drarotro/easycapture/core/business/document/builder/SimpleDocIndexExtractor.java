/*
 * Holds an index extractor's value transcoder and its list of rule expressions, and answers
 * questions about those rules: whether any exist, whether any are mandatory, which other index IDs
 * they depend on, and whether they pass against a set of extracted IndexInfo values. The
 * constructor stamps this extractor's ID onto every rule, so each rule knows which index it
 * belongs to. Mandatory-rule checks first narrow the infos to this index's non-empty results, then
 * hand both that subset and the full list to each rule. Overrides are built from the transcoder,
 * and copying from another extractor replaces both the transcoder and the rule list references.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.rules.ARuleIndex;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ARuleIndexExpression;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.SearchConstraint;
import com.drarotro.easycapture.core.business.document.builder.rules.expression.ValidationLevel;
import com.drarotro.easycapture.core.business.document.builder.transcoder.ValueTranscoder;
import com.drarotro.easycapture.core.business.document.builder.transcoder.override.OverrideValueTranscoder;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class SimpleDocIndexExtractor extends DocIndexExtractor implements IIndexExtractor{
    private ValueTranscoder valueTranscoder;
    private List<ARuleIndexExpression> ruleIndexExpressionList;

    /**
     * The rule list is kept by reference, not copied; a null list is allowed, and the rule-based
     * checks below treat it as having no rules.
     */
    public SimpleDocIndexExtractor(String id,String docIndexName, boolean isActivated,boolean isMandatory,DocIndexType docIndexType, boolean isCaptured, ValueTranscoder valueTranscoder, List<ARuleIndexExpression> ruleIndexExpressionList, String type){
        super(id,docIndexName, isActivated, isMandatory, docIndexType,isCaptured, type);
        this.valueTranscoder = valueTranscoder;
        this.ruleIndexExpressionList = ruleIndexExpressionList;
        //set indexID in each rule
        if (this.ruleIndexExpressionList != null)
            this.ruleIndexExpressionList.forEach(r -> r.setIndexID(this.getId()));
    }

    @Override
    public ValueTranscoder getValueTranscoder() {
        return valueTranscoder;
    }

    public void setValueTranscoder(ValueTranscoder valueTranscoder) {
        this.valueTranscoder = valueTranscoder;
    }

    public List<ARuleIndexExpression> getRuleIndexExpressionList() {
        return ruleIndexExpressionList;
    }

    /**
     * With a null filter this returns the held list itself, so changes to the result change this
     * extractor; with a filter it returns a new list of the matching rules, and with no list at
     * all an immutable empty list.
     */
    public List<ARuleIndexExpression> getRuleIndexExpressionList(Predicate<ARuleIndexExpression> filterRules) {
        if (ruleIndexExpressionList != null) {
            if (filterRules != null) {
                return ruleIndexExpressionList.stream().filter(filterRules).collect(Collectors.toList());
            }else {
                return ruleIndexExpressionList;
            }

        }else{
            return Collections.emptyList();
        }

    }

    public void setRuleIndexExpressionList(List<ARuleIndexExpression> ruleIndexExpressionList) {
        this.ruleIndexExpressionList = ruleIndexExpressionList;
    }

    /**
     * Sorts the held rule list in place by ascending accuracy and returns that same list, so the
     * stored order changes for every later caller; a null list yields a new empty list instead.
     */
    @JsonIgnore
    public List<ARuleIndexExpression> getRuleIndexExpressionByAccuracy(){
        List<ARuleIndexExpression> ruleIndexExpressions = getRuleIndexExpressionList();
        if (ruleIndexExpressions != null) {
            ruleIndexExpressions.sort(Comparator.comparingInt(ARuleIndexExpression::getAccuracy));
            return ruleIndexExpressions;
        } else {
            return new ArrayList<>();
        }
    }
    @JsonIgnore
    public boolean hasRules(){
        return getRuleIndexExpressionList() != null && !getRuleIndexExpressionList().isEmpty();
    }
    /**
     * True only if at least one rule has validation level Mandatory; a null or empty list gives
     * false.
     */
    @JsonIgnore
    public boolean hasMandatoryRules(){
        return hasRules() && getRuleIndexExpressionList().stream().anyMatch(r -> r.getValidationLevel() == ValidationLevel.Mandatory);
    }

    /**
     * Stops at the first rule that reports the given index ID; with no rules the answer is false.
     */
    @Override
    public boolean isIndexUsedInRule(String pIndexID){
        if (getRuleIndexExpressionList() != null)
            for(ARuleIndexExpression rule : getRuleIndexExpressionList())
                if (rule.isIndexUsed(pIndexID))
                    return true;

        return false;
    }


    //returns true if all ruleExpression are valid
    public boolean isRuleExpressionValid(List<IndexInfo> indexInfos, boolean validWithoutAllElements, Predicate<ARuleIndexExpression> filterRules) {
        // An empty or null rule list, or a filter that matches nothing, means the loop never runs
        // and the result is true; the first failing rule ends the check.
        List<ARuleIndexExpression> rules = getRuleIndexExpressionList(filterRules);
        for(ARuleIndexExpression rule : rules)
            if ( !rule.isRuleValid(indexInfos, validWithoutAllElements) )
                return false;

        return true;
    }


    public boolean isRuleValid(List<IndexInfo> indexInfos, boolean validWithoutAllElements, Predicate<ARuleIndexExpression> filterRules){
        return isRuleExpressionValid(indexInfos, validWithoutAllElements, filterRules);
    }

    @Override
    public void updateFromOtherExtractor(DocIndexExtractor other){
        // Only another SimpleDocIndexExtractor is accepted; for null or any other type the method
        // returns before the superclass update, so nothing at all is copied.
        if (other == null || !(other instanceof SimpleDocIndexExtractor))
            return;
        super.updateFromOtherExtractor(other);
        // Both fields are assigned by reference, so afterwards this extractor and the other share
        // one transcoder and one rule list.
        this.valueTranscoder = ((SimpleDocIndexExtractor) other).valueTranscoder;
        this.ruleIndexExpressionList = ((SimpleDocIndexExtractor) other).ruleIndexExpressionList;
    }
    /**
     * Base answers for subclasses: this class is never deductible and never asks to be
     * recalculated.
     */
    @JsonIgnore
    public boolean isDeductible(){
        return false;
    }
    public boolean shouldBeRecalculate(List<DocIndexExtractorImpl> extractors){
        return false;
    }

    @JsonIgnore
    public List<String> getRulesUsedIndexIDS(){
        // Collects the IDs of indexes the rules need, skipping rules whose search constraint is
        // None, and keeps each ID once in first-seen order; for example, rules needing [A, B] and
        // [B, C] give [A, B, C].
        List<String> usedIndexIDs = new LinkedList<>();
        if (getRuleIndexExpressionList() != null) {
            getRuleIndexExpressionList().stream()
                    .filter(r -> r.getSearchConstraint() != SearchConstraint.None)
                    .map(ARuleIndex::getUsedIndexToCalculate)
                    .flatMap(Collection::stream)
                    .forEach(indexID -> {
                        // Duplicates are found by a linear scan of the IDs already collected, so
                        // the cost grows with the square of the ID count.
                        if (usedIndexIDs.stream().noneMatch(usedID -> usedID.equals(indexID))) {
                            usedIndexIDs.add(indexID);
                        }
                    });
        }
        return usedIndexIDs;
    }

    public OverrideIndexExtractor generateOverrideIndexExtractor(){
        // Returns null when there is no transcoder, no ID, or the transcoder produces no override,
        // so callers of generateOverride must handle null.
        if (getValueTranscoder() == null || getId() == null)
            return null;
        OverrideValueTranscoder overrideValueTranscoder = getValueTranscoder().generateOverride();
        if (overrideValueTranscoder == null)
            return null;
        return new OverrideIndexExtractor(getId(), overrideValueTranscoder);
    }

    @Override
    public OverrideDocIndexExtractor generateOverride() {
        return generateOverrideIndexExtractor();
    }

    @Override
    public void clearNotSharableValues() {
        if (valueTranscoder != null)
            valueTranscoder.clearNotSharableValues();
    }

    @Override
    public boolean validMandatoryRules(List<IndexInfo> infos, GenericTemplate template){
        // Only Mandatory rules are checked; when there are none, the method returns true without
        // scanning the infos.
        List<ARuleIndexExpression> rules = getRuleIndexExpressionList(r -> r.getValidationLevel() == ValidationLevel.Mandatory);
        if (!rules.isEmpty()) {
            // mainIndex holds this index's own results, and each rule also receives the full info
            // list and the template.
            List<IndexInfo> mainIndex = getResultIndex(infos);

            for (ARuleIndexExpression rule : rules)
                if (!rule.validRule(mainIndex, infos, template))
                    return false;
        }
        return true;
    }

    /**
     * Keeps infos whose ID equals this extractor's ID and whose value text is present and
     * non-empty; each info must have a non-null ID, because getId() is dereferenced directly.
     */
    private List<IndexInfo> getResultIndex(List<IndexInfo> infos){
        return infos.stream()
                .filter(inf -> inf.getId().equals(this.getId()))
                .filter(inf -> inf.getValue() != null)
                .filter(inf -> inf.getValue().getText() != null)
                .filter(inf -> !inf.getValue().getText().isEmpty())
                .collect(Collectors.toList());
    }

}
