/*
 * Holds a DateConstants value as a rule operand, tagged "DateConstantElement" for Jackson;
 * RuleDateExpression takes its getDateTime() as the start date when it is the first element.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
public class DateConstantElement extends AElementRule {
    private DateConstants dateConstant;

    @JsonCreator
    public DateConstantElement(@JsonProperty("dateConstant") DateConstants dateConstant) {
        // The fixed tag keeps the stored type equal to the JSON subtype name.
        super("DateConstantElement");
        this.dateConstant = dateConstant;
    }

    public DateConstants getDateConstant() {
        return dateConstant;
    }

    public void setDateConstant(DateConstants dateConstant) {
        this.dateConstant = dateConstant;
    }
}
