/*
 * One allocation of an amount to a single section, exposed through IVentilatedLine so a list of
 * them can be read without knowing which plan holds it.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

/**
 * Represent one line of ventilation (by Plan)
 */
public class SingleVentilatedLine implements IVentilatedLine {

    /**
     * May be null; the copy constructor keeps it null.
     */
    private Section section;
    private double allocatedAmount;

    @JsonCreator
    public SingleVentilatedLine(@JsonProperty("section") Section pSection, @JsonProperty("allocatedAmount") double pAmount) {
        this.section = pSection;
        this.allocatedAmount = pAmount;
    }

    /**
     * The section is rebuilt through Section's copy constructor, so the copy and the source never
     * share a Section object. The amount is a primitive and is copied by value.
     */
    public SingleVentilatedLine(SingleVentilatedLine pSingleVentilatedLine) {
        this(pSingleVentilatedLine.getSection() != null ? new Section(pSingleVentilatedLine.getSection()) : null
                ,pSingleVentilatedLine.getAllocatedAmount());
    }

    @Override
    public double getAllocatedAmount() {
        return allocatedAmount;
    }

    public void setAllocatedAmount(double accountedAmount) {
        this.allocatedAmount = accountedAmount;
    }

    public Section getSection() {
        return section;
    }

    public void setSection(Section section) {
        this.section = section;
    }
}
