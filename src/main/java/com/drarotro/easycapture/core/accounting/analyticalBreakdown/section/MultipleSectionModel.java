/*
 * Pairs a list of sections with a type tag and a numeric value, and can be read from JSON or
 * copied. The copy constructor rebuilds each section through Section's own copy constructor and
 * keeps a null list null, so the copy never shares its list with the source.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.List;
import java.util.stream.Collectors;

public class MultipleSectionModel extends MultipleSection implements ISectionModelValue {
    private TYPEVALUE typeValue;
    private double value;

    /**
     * A missing "value" property reads as 0.0 because the parameter is a primitive double.
     */
    @JsonCreator
    public MultipleSectionModel(@JsonProperty("sections") List<Section> sections, @JsonProperty("typeValue") TYPEVALUE typeValue, @JsonProperty("value") double value) {
        super(sections);
        this.typeValue = typeValue;
        this.value = value;
    }

    public MultipleSectionModel(MultipleSectionModel pMultipleSectionModel) {
        this(pMultipleSectionModel.getSections() != null ? pMultipleSectionModel.getSections().stream().map(p -> new Section(p)).collect(Collectors.toList()) : null, pMultipleSectionModel.getTypeValue(), pMultipleSectionModel.getValue());
    }

    public double getValue() {
        return value;
    }

    @Override
    public TYPEVALUE getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(TYPEVALUE typeValue) {
        this.typeValue = typeValue;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
