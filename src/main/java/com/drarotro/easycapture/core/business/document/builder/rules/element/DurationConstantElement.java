/*
 * Holds a DurationConstants value as a rule operand; RuleDateExpression applies it to the running
 * date together with the multiplier and operator placed before it.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
public class DurationConstantElement extends AElementRule {
    private DurationConstants durationConstant;

    @JsonCreator
    public DurationConstantElement(
        @JsonProperty("durationConstant") DurationConstants durationConstant) {
        super("DurationConstantElement");
        this.durationConstant = durationConstant;
    }

    /**
     * Returns the duration constant; RuleDateExpression reads it through this accessor.
     */
    public DurationConstants getDateConstant() {
        return durationConstant;
    }

    public void setDateConstant(DurationConstants durationConstant) {
        this.durationConstant = durationConstant;
    }
}
