/*
 * Rule operand holding a RuleOperators value; RuleDateExpression reads the operator placed before
 * a duration to update the date, and its getAccuracy weights Plus and Minus.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
public class OperatorElement extends AElementRule {
    private RuleOperators rOperator;

    @JsonCreator
    public OperatorElement(@JsonProperty("rOperator") RuleOperators operator) {
        super("OperatorElement");
        this.rOperator = operator;
    }

    public RuleOperators getrOperator() {
        return rOperator;
    }

    public void setrOperator(RuleOperators rOperator) {
        this.rOperator = rOperator;
    }
}
