/*
 * Evaluates a date rule. It starts from a date constant or a date index and applies each duration
 * operand in turn. Each duration is scaled by an optional number and signed by an operator. The
 * result is compared with the date held by the target index or by a main index. The same computed
 * date feeds isRuleValidApply, validRule through calcul, and deduce, which formats it as text,
 * while getAccuracy scores the rule from its operators.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DateIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DurationConstants;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.RuleOperators;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DateRuleHelper;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DecimalRuleHelper;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.List;

import org.joda.time.DateTime;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
public class RuleDateExpression extends ARuleIndexExpression {

    @JsonCreator
    public RuleDateExpression(@JsonProperty("name") String name,
                              @JsonProperty("indexID") String indexID,
                              @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                              @JsonProperty("canBeIgnored") boolean canBeIgnored,
                              @JsonProperty("comparator") ExpressionRuleComparator comparator,
                              @JsonProperty("validationLevel") ValidationLevel validationLevel,
                              @JsonProperty("searchConstraint") SearchConstraint searchConstraint) {
        // Fixes the type tag to the Jackson subtype name.
        super(name, "RuleDateExpression", indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
    }

    private DateTime calculRule(List<IndexInfo> indexInfos) {
        // Epoch time is the result for a null or empty element list or an unsupported first
        // element.
        DateTime finalDate = new DateTime(0L);
        List<AElementRule> elementRules = getElementsRule();
        if (elementRules != null && !elementRules.isEmpty()) {
            // Only a date constant or a date index can start the expression; any other first
            // element returns epoch time without applying the rest.
            if (elementRules.get(0) instanceof DateConstantElement) {
                finalDate = ((DateConstantElement) elementRules.get(0)).getDateConstant().getDateTime();
            } else if (elementRules.get(0) instanceof DateIndexElement) {
                finalDate = DateRuleHelper.getValue(indexInfos, ((DateIndexElement) elementRules.get(0)).getIndexID());
            } else
                return finalDate;
            // Folds the remaining elements from left to right; only duration elements change the
            // date, and the others serve as its multiplier and operator.
            for (int i = 1; i < elementRules.size(); ++i) {
                finalDate = updateDateTimeFromElementRule(indexInfos, finalDate, elementRules, i);
            }
        }
        return finalDate;
    }

    private DateTime updateDateTimeFromElementRule(List<IndexInfo> indexInfos, DateTime finalDate, List<AElementRule> elementRules, int i) {
        // Any element other than a duration leaves the date unchanged.
        if (elementRules.get(i) instanceof DurationConstantElement) {
            int multiplier = 1;
            boolean multiplierFound = false;

            DurationConstants durationConstant = ((DurationConstantElement) elementRules.get(i)).getDateConstant();
            // If the element just before the duration is a decimal constant or a decimal index, it
            // gives the multiplier, rounded with Math.round (2.5 becomes 3); otherwise the
            // multiplier stays 1.
            if (i > 0) {
                if (elementRules.get(i - 1) instanceof DecimalConstantElement) {
                    multiplier = (int) Math.round(((DecimalConstantElement)elementRules.get(i - 1)).getValue());
                    multiplierFound = true;
                } else if (elementRules.get(i - 1) instanceof DecimalIndexElement) {
                    multiplier = (int)Math.round(DecimalRuleHelper.getValue(indexInfos, ((DecimalIndexElement) elementRules.get(i - 1)).getIndexID()));
                    multiplierFound = true;
                }
            }
            // The operator is looked for before the multiplier, or right before the duration when
            // there is none. For [date index D, Plus, decimal 3, duration X], at i=3 the
            // multiplier is 3 and the operator at index 1 is Plus, so X.updateDateTime(date, 3,
            // Plus) gives the new date.
            int positionOperator = multiplierFound ? -2 : -1;
            // Index 0 is never read as the operator, and a duration with no operator in place is
            // skipped.
            if ((i + positionOperator) > 0 && elementRules.get(i + positionOperator) instanceof OperatorElement) {
                RuleOperators operator = ((OperatorElement) elementRules.get(i + positionOperator)).getrOperator();
                return durationConstant.updateDateTime(finalDate, multiplier, operator);
            }
        }
        return finalDate;
    }

    @Override
    protected boolean isRuleValidApply(List<IndexInfo> indexInfos) {
        // The computed date is the calculated side and the target index's date the expected side
        // of the comparison.
        return getComparator().isCorrect(calculRule(indexInfos), DateRuleHelper.getValue(indexInfos, getIndexID()));
    }

    @Override
    public String deduce(List<IndexInfo> indexInfos) {
        // Formats the computed date with DateUtil.format, going through java.util.Date.
        return DateUtil.format(calculRule(indexInfos).toDate());
    }

    @Override
    protected boolean calcul(List<IndexInfo> mainIndex, List<IndexInfo> infos, GenericTemplate template, boolean shouldSum) {
        // shouldSum is ignored: only the first main index is checked, and an empty list fails.
        if (!mainIndex.isEmpty())
            return calcul(mainIndex.get(0), infos, template);
        return false;
    }

    @Override
    protected boolean calcul(IndexInfo mainIndex, List<IndexInfo> infos, GenericTemplate template) {
        // Any exception, such as a formatted value Joda cannot parse as a date, makes the rule
        // fail instead of propagating.
        try {
            DateTime resultExpected = new DateTime(mainIndex.getFormattedValue());
            DateTime calculatedResult = calculRule(infos);
            return getComparator().isCorrect(calculatedResult, resultExpected);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    @JsonIgnore
    public int getAccuracy() {
        // Plus weighs 40, Minus 20 and any other operator 1, so one Plus and one Minus score 60. A
        // rule with no operators or no element list scores 0.
        int nbOperator = 0;

        if (getElementsRule() == null)
            return nbOperator;

        for (AElementRule elementRule : getElementsRule()) {
            if (elementRule instanceof OperatorElement) {
                OperatorElement operator = (OperatorElement) elementRule;
                if (operator.getrOperator() == RuleOperators.Plus) {
                    nbOperator += 40;
                } else if (operator.getrOperator() == RuleOperators.Minus) {
                    nbOperator += 20;
                } else {
                    nbOperator++;
                }
            }
        }
        return nbOperator;
    }
}
