/*
 * Holds the amount allocated to a set of sections, as one line of a breakdown by section. It is
 * built from JSON or by copying another line, and copying builds a new section list through
 * Section's copy constructor, keeping a null list null.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.List;
import java.util.stream.Collectors;

public class MultipleVentilatedLine extends MultipleSection implements IVentilatedLine {
    private double allocatedAmount;

    /**
     * A missing "allocatedAmount" reads as 0.0 because the parameter is a primitive double.
     */
    @JsonCreator
    public MultipleVentilatedLine(@JsonProperty("sections") List<Section> sections, @JsonProperty("allocatedAmount") double allocatedAmount) {
        super(sections);
        this.allocatedAmount = allocatedAmount;
    }

    public MultipleVentilatedLine(MultipleVentilatedLine pMultipleVentilatedLine) {
        this(pMultipleVentilatedLine.getSections() != null ? pMultipleVentilatedLine.getSections().stream().map(p -> new Section(p)).collect(Collectors.toList()) : null, pMultipleVentilatedLine.getAllocatedAmount());
    }

    public double getAllocatedAmount() {
        return allocatedAmount;
    }

    public void setAllocatedAmount(double allocatedAmount) {
        this.allocatedAmount = allocatedAmount;
    }
}
