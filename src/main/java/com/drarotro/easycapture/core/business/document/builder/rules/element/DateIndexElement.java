/*
 * Date operand naming its index by indexID; it differs from IndexElement only by the type string
 * it passes up, which matches the name registered in AElementRule.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.element;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Operand whose value is the date value of an index.
 */
@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "type")
public class DateIndexElement extends IndexElement {

    @JsonCreator
    public DateIndexElement(@JsonProperty("indexID") String indexID) {
        super(indexID, "DateIndexElement");
    }
}
