package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Operand or operator of a rule. The "type" property picks the subclass by the names below, and
 * each subclass passes the same name as its type.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = IndexElement.class, name = "IndexElement"),
    @JsonSubTypes.Type(value = DecimalIndexElement.class, name = "DecimalIndexElement"),
    @JsonSubTypes.Type(value = DateIndexElement.class, name = "DateIndexElement"),
    @JsonSubTypes.Type(value = DecimalConstantElement.class, name = "DecimalConstantElement"),
    @JsonSubTypes.Type(value = DateConstantElement.class, name = "DateConstantElement"),
    @JsonSubTypes.Type(value = DurationConstantElement.class, name = "DurationConstantElement"),
    @JsonSubTypes.Type(value = OperatorElement.class, name = "OperatorElement")
})
public abstract class AElementRule {
    private String type;

    public AElementRule(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
