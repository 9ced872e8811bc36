/*
 * Keeps the lines of a breakdown by section as MultipleVentilatedLine objects and exposes them
 * through IVentilated as generic lines. The JSON form carries a "type" name property and the typed
 * list. clone copies each line through MultipleVentilatedLine's copy constructor, so the clone
 * owns its own list.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class VentilatedBySection implements IVentilated {
    private List<MultipleVentilatedLine> multipleVentilatedLines;

    @JsonCreator
    public VentilatedBySection(@JsonProperty("multipleVentilatedLines") List<MultipleVentilatedLine> multipleVentilatedLines) {
        this.multipleVentilatedLines = multipleVentilatedLines;
    }

    public VentilatedBySection(VentilatedBySection pVentilatedBySection) {
        this(pVentilatedBySection.getMultipleVentilatedLines() != null ? pVentilatedBySection.getMultipleVentilatedLines().stream().map(p -> new MultipleVentilatedLine(p)).collect(Collectors.toList()) : null);
    }

    public List<MultipleVentilatedLine> getMultipleVentilatedLines() {
        return multipleVentilatedLines;
    }

    public void setMultipleVentilatedLines(List<MultipleVentilatedLine> multipleVentilatedLines) {
        this.multipleVentilatedLines = multipleVentilatedLines;
    }

    /**
     * Left out of JSON so the lines are not written twice. Returns a new list every call, empty
     * when no lines are set, so adding to or removing from it leaves this object's list unchanged,
     * though the line objects themselves are shared.
     */
    @JsonIgnore
    public List<IVentilatedLine> getVentilatedLines() {
        List<IVentilatedLine> lines = new ArrayList<>();
        if (multipleVentilatedLines != null)
            lines.addAll(multipleVentilatedLines);
        return lines;
    }

    @Override
    public IVentilated clone() {
        return new VentilatedBySection(this);
    }
}
