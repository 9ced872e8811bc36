/*
 * Pairs a basic plan with the ventilated lines for it. Jackson builds it from "plan" and "lines",
 * and the copy constructor duplicates the plan through BasicPlan's copy constructor and each line
 * through SingleVentilatedLine's.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.stream.Collectors;

/**
 * A plan with its ventilated lines.
 */
public class VentilatedPlan {

    private BasicPlan plan;

    /**
     * May be null; VentilatedByPlan skips this plan's lines when it is.
     */
    private List<SingleVentilatedLine> lines;

    @JsonCreator
    public VentilatedPlan(@JsonProperty("plan") BasicPlan pPlan, @JsonProperty("lines") List<SingleVentilatedLine> pLines) {
        this.plan = pPlan;
        this.lines = pLines;
    }

    /**
     * Null fields stay null in the copy, and the copy shares no line object with the source.
     */
    public VentilatedPlan(VentilatedPlan pVentilatedPlan) {
        this(pVentilatedPlan.getPlan() != null ? new BasicPlan(pVentilatedPlan.getPlan()) : null
            ,pVentilatedPlan.getLines() != null ? pVentilatedPlan.getLines().stream().map(l -> new SingleVentilatedLine(l)).collect(Collectors.toList()) : null);
    }

    public BasicPlan getPlan() {
        return plan;
    }
    public void setPlan(BasicPlan pPlan) {
        this.plan = pPlan;
    }

    public List<SingleVentilatedLine> getLines() {
        return this.lines;
    }
    public void setLines(List<SingleVentilatedLine> lines) {
        this.lines = lines;
    }

}
