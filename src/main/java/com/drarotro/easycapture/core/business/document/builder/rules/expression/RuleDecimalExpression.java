/*
 * Evaluates an arithmetic expression built from decimal constants, index references and operator
 * or brace elements against detected index values, then checks or reports the result. The
 * calculRule overloads all end in the three-argument recursive evaluator. It splits the element
 * list at its weakest top-level operator, strips a pair of enclosing braces, or multiplies a value
 * with an adjacent group. isRuleValidApply and both calcul overrides pass the result to the
 * comparator together with gap. deduce returns it as text rounded to two decimals. Index values
 * are read through DecimalRuleHelper, optionally limited to one unit id.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.expression;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.rules.element.AElementRule;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalConstantElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.DecimalIndexElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.OperatorElement;
import com.drarotro.easycapture.core.business.document.builder.rules.element.RuleOperators;
import com.drarotro.easycapture.core.business.document.builder.rules.helper.DecimalRuleHelper;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.exceptions.OBDivisionByZeroException;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.Collections;
import java.util.List;

/**
 * Decimal comparison rule, used by decimal type
 *
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class RuleDecimalExpression extends ARuleIndexExpression {

    /**
     * Tolerance passed to the comparator in every comparison this class makes; it is read from the
     * JSON "gap" property.
     */
    private double gap;

    /**
     * Passes the fixed type name "RuleDecimalExpression" to the parent, next to the JSON-supplied
     * fields.
     */
    @JsonCreator
    public RuleDecimalExpression(@JsonProperty("name") String name,
                                 @JsonProperty("indexID") String indexID,
                                 @JsonProperty("elementsRule") List<AElementRule> elementsRule,
                                 @JsonProperty("canBeIgnored") boolean canBeIgnored,
                                 @JsonProperty("comparator") ExpressionRuleComparator comparator,
                                 @JsonProperty("validationLevel") ValidationLevel validationLevel,
                                 @JsonProperty("searchConstraint") SearchConstraint searchConstraint,
                                 @JsonProperty("gap") double gap) {
        super(name,"RuleDecimalExpression", indexID, elementsRule, canBeIgnored, comparator, validationLevel, searchConstraint);
        this.gap = gap;
    }

    /**
     * Calcul the rule decimal rule
     *
     * @param indexInfos
     * @return
     * @throws OBDivisionByZeroException
     */
    private double calculRule(List<IndexInfo> indexInfos) throws OBDivisionByZeroException {
        return calculRule(getElementsRule(), indexInfos);
    }

    /**
     * Calcul the rule decimal with parenthesis support.
     * This method apply priority on sub part, by calling recursively itself on them
     *
     * @param elementRules
     * @param indexInfos
     * @return
     * @throws OBDivisionByZeroException
     */
    private double calculRule(List<AElementRule> elementRules, List<IndexInfo> indexInfos) throws OBDivisionByZeroException {
        // An idUnit of -1 means index values are summed across all units.
        return calculRule(elementRules, indexInfos, -1);
    }

    /**
     * Recursive evaluator for the expression. A null or empty list yields 0. Division by zero
     * raised by an operator propagates to the caller.
     */
    private double calculRule(List<AElementRule> elementRules, List<IndexInfo> indexInfos, int idUnit) throws OBDivisionByZeroException {
        if (elementRules != null && !elementRules.isEmpty()) {
            // Base case: a constant returns its value, and an index returns the sum of its
            // matching values. Any other lone element, such as a stray operator, counts as 0.
            if (elementRules.size() == 1) {
                if (elementRules.get(0) instanceof DecimalConstantElement) {
                    return ((DecimalConstantElement) elementRules.get(0)).getValue();
                } else if (elementRules.get(0) instanceof DecimalIndexElement) {
                    DecimalIndexElement index = (DecimalIndexElement) elementRules.get(0);
                    return DecimalRuleHelper.getValue(indexInfos, index.getIndexID(), idUnit);
                } else {
                    return 0D;
                }
            }
            // Scans for the top-level operator with the lowest priority level, ignoring anything
            // inside braces. Because the test uses <=, ties go to the rightmost operator. For a -
            // b - c this splits at the second minus, giving (a - b) - c, which is
            // left-associative.
            int nbOpenParenthesis = 0;
            int valueLowerOperator = Integer.MAX_VALUE;
            int positionLowerOperator = -1;
            for (int i = 0; i < elementRules.size(); i++) {
                if (elementRules.get(i) instanceof OperatorElement) {
                    OperatorElement ope = (OperatorElement) elementRules.get(i);
                    if (ope.getrOperator() == RuleOperators.OpeningBrace) {
                        nbOpenParenthesis++;
                    } else if (ope.getrOperator() == RuleOperators.ClosingBrace) {
                        nbOpenParenthesis--;
                    } else if (nbOpenParenthesis == 0) {
                        int opePriority = ope.getrOperator().getPriorityLevel();
                        // Operators whose priority level is 3 are never taken as a split point.
                        if (opePriority <= valueLowerOperator && opePriority != 3) {
                            valueLowerOperator = opePriority;
                            positionLowerOperator = i;
                        }
                    }
                }
            }
            // An operator found at index 0 is not used as a split, so such lists fall through to
            // the brace or implicit-multiplication branches.
            if (positionLowerOperator > 0) {
                OperatorElement ope = (OperatorElement) elementRules.get(positionLowerOperator);
                // Both halves are evaluated recursively with the same unit filter, and the chosen
                // operator combines them. For 2 + 3 * 4 the split is at +, assuming + has the
                // lower level, giving 2 + 12 = 14.
                return ope.getrOperator().calculate(calculRule(elementRules.subList(0, positionLowerOperator), indexInfos, idUnit), calculRule(elementRules.subList(positionLowerOperator + 1, elementRules.size()), indexInfos, idUnit));
            } else {
                // Only reached when no top-level operator exists, so a list starting with an
                // opening brace and ending with a closing one is a single bracketed group whose
                // braces can be dropped.
                if (elementRules.get(0) instanceof OperatorElement && ((OperatorElement) elementRules.get(0)).getrOperator() == RuleOperators.OpeningBrace
                        && elementRules.get(elementRules.size() - 1) instanceof OperatorElement
                        && ((OperatorElement) elementRules.get(elementRules.size() - 1)).getrOperator() == RuleOperators.ClosingBrace) {
                    return calculRule(elementRules.subList(1, elementRules.size() - 1), indexInfos, idUnit);
                } else {
                    // The only case where there is only 1 operator at a time is between the brace and the value, so we treat it as a multiplication
                    // The value is the last element when the list ends with one, as in (a + b) c, else the first.
                    int split = elementRules.get(elementRules.size() - 1) instanceof OperatorElement ? 1 : elementRules.size() - 1;
                    // For example, [2, (, 3, +, 4, )] has no top-level operator and does not start
                    // with a brace. It ends with an operator, so split is 1, giving 2 × (3 + 4) =
                    // 14.
                    return RuleOperators.Multiplier.calculate(calculRule(elementRules.subList(0, split), indexInfos, idUnit), calculRule(elementRules.subList(split, elementRules.size()), indexInfos, idUnit));
                }
            }
        }
        // A null or empty element list evaluates to 0.
        return 0D;
    }


    /**
     * Compares the expression result with the sum of this rule's own index values across all
     * units. If a division by zero occurs, the rule is reported as valid rather than failing.
     */
    @Override
    protected boolean isRuleValidApply(List<IndexInfo> indexInfos) {
        try {
            double result = calculRule(indexInfos);
            double finalResult = DecimalRuleHelper.getValue(indexInfos, getIndexID());
            return getComparator().isCorrect(result, finalResult, gap);
        } catch (OBDivisionByZeroException e) {
            return true;
        }
    }

    public double getGap() {
        return gap;
    }

    public void setGap(double gap) {
        this.gap = gap;
    }

    /**
     * Rounds the computed value to two decimals, so 12.345 becomes Math.round(1234.5) / 100.0 =
     * 12.35, and 7 becomes "7.0". A division by zero yields an empty string.
     */
    @Override
    public String deduce(List<IndexInfo> indexInfos) {
        try {
            return Double.toString(Math.round(calculRule(indexInfos) * 100) / 100.0);
        } catch (OBDivisionByZeroException e) {
            return "";
        }
    }

    /**
     * Test if the sum of mainIndex equal to infos
     * @param mainIndex
     * @param infos
     * @param template
     * @return
     */
    @Override
    protected boolean calcul(List<IndexInfo> mainIndex, List<IndexInfo> infos, GenericTemplate template, boolean shouldSum) {
        // The expected value is the sum of the main indexes' formatted values, which are cast to
        // Double. An empty list gives 0.0.
        double resultExpected = 0.0;

        for (IndexInfo res : mainIndex) {
            resultExpected += (Double) res.getFormattedValue();
        }

        // When the values are not summed, the expression only reads values in the first main
        // index's unit. Otherwise -1 keeps all units.
        int idUnit = -1;
        if (!shouldSum && !mainIndex.isEmpty()) {
            idUnit = mainIndex.get(0).getIdUnit();
        }

        try {
            double result = calculRule(getElementsRule(), infos, idUnit);
            return getComparator().isCorrect(result, resultExpected, gap);
        } catch (OBDivisionByZeroException e) {
            // Unlike isRuleValidApply, a division by zero here makes the check fail.
            return false;
        }
    }

    /**
     * A single main index is never summed, so its unit restricts which values the expression uses.
     */
    @Override
    protected boolean calcul(IndexInfo mainIndex, List<IndexInfo> infos, GenericTemplate template) {
        return calcul(Collections.singletonList(mainIndex), infos, template, false);
    }

    /**
     * Weighted operator count. Divide adds 40, Multiplier 30, Modulo 20 and every other operator
     * element, braces included, adds 1. For example, [a, /, (, b, +, c, )] gives 40 + 1 + 1 + 1 =
     * 43. A null list gives 0.
     */
    @JsonIgnore
    @Override
    public int getAccuracy() {
        int nbOperator = 0;

        if (getElementsRule() == null)
            return nbOperator;

        for (AElementRule elementRule : getElementsRule()) {
            if (elementRule instanceof OperatorElement) {
                OperatorElement operator = (OperatorElement) elementRule;
                if (operator.getrOperator() == RuleOperators.Divide) {
                    nbOperator += 40;
                } else if (operator.getrOperator() == RuleOperators.Multiplier) {
                    nbOperator += 30;
                } else if (operator.getrOperator() == RuleOperators.Modulo) {
                    nbOperator += 20;
                } else {
                    nbOperator += 1;
                }
            }
        }

        return nbOperator;
    }
}
