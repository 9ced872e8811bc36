/*
 * Section that carries a default value and says how to read it. Per TYPEVALUE, the value is a
 * percentage, a currency amount, or what is lacking or too much on the line. Jackson builds it
 * from name, code, typeValue and value, and the copy constructor duplicates all four.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.ISectionModelValue;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

/**
 * Section model represent the default value of a section.
 */
public class SectionModel extends Section implements ISectionModelValue {

    /**
     * Null when the JSON has no "typeValue"; the copy keeps it null.
     */
    private ISectionModelValue.TYPEVALUE typeValue;
    /**
     * Only meaningful together with typeValue. For example, 25 is a quarter under PERCENT but 25
     * in currency under UNIT. A missing JSON property gives 0 by default.
     */
    private double value;

    @JsonCreator
    public SectionModel(@JsonProperty("name") String pName,
                        @JsonProperty("code") String pCode,
                        @JsonProperty("typeValue") ISectionModelValue.TYPEVALUE pTypeValue,
                        @JsonProperty("value") double pValue) {
        super(pName, pCode);
        this.typeValue = pTypeValue;
        this.value = pValue;
    }

    public SectionModel(SectionModel pSectionModel) {
        this(pSectionModel.getName()
                ,pSectionModel.getCode()
                ,pSectionModel.getTypeValue()
                ,pSectionModel.getValue());
    }

    @Override
    public double getValue() {
        return value;
    }

    @Override
    public ISectionModelValue.TYPEVALUE getTypeValue() {
        return this.typeValue;
    }
    public void setTypeValue(ISectionModelValue.TYPEVALUE pTypeValue)
    {
        this.typeValue = pTypeValue;
    }

    public void setValue(double value) {
        this.value = value;
    }
}
