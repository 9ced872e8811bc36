/*
 * Fixed decimal operand of a rule, read from the value property.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
public class DecimalConstantElement extends AElementRule {
    /**
     * With Jackson's default settings, a missing value property gives 0, because the creator takes
     * a primitive double.
     */
    private double value;

    @JsonCreator
    public DecimalConstantElement(@JsonProperty("value") double value) {
        // This type string must stay equal to the name registered in AElementRule.
        super("DecimalConstantElement");
        this.value = value;
    }

    public double getValue() {
        return value;
    }
}
