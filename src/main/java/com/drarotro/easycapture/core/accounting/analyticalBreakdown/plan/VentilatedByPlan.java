/*
 * Result of a ventilation by plan: a list of plans, each with its own ventilated lines.
 * getVentilatedLines flattens them into one list for IVentilated. getVentilatedPlanFromLine goes
 * the other way and finds which plan owns a given line. clone deep-copies through the copy
 * constructors of VentilatedPlan and SingleVentilatedLine.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilated;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.IVentilatedLine;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Class representing a ventilation by plan
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class VentilatedByPlan implements IVentilated {

    /**
     * May be null. Both getVentilatedLines and getVentilatedPlanFromLine treat null as having no
     * plans.
     */
    private List<VentilatedPlan> ventilatedPlanList;

    @JsonCreator
    public VentilatedByPlan(@JsonProperty("ventilatedPlanList") List<VentilatedPlan> pVentilatedPlanList) {
        super();
        this.ventilatedPlanList = pVentilatedPlanList;
    }

    public VentilatedByPlan(VentilatedByPlan pVentilatedByPlan) {
        this(pVentilatedByPlan.getVentilatedPlanList() != null ? pVentilatedByPlan.getVentilatedPlanList().stream().map(vp -> new VentilatedPlan(vp)).collect(Collectors.toList()) : null);
    }

    public List<VentilatedPlan> getVentilatedPlanList() {
        return ventilatedPlanList;
    }
    public void setVentilatedPlanList(List<VentilatedPlan> pVentilatedPlanList) {
        this.ventilatedPlanList = pVentilatedPlanList;
    }

    /**
     * Builds a new list on each call, with plans in order and lines in order within each plan. A
     * plan with null lines is skipped, and a null plan list gives an empty list rather than null.
     * Adding to the result does not change any plan.
     */
    @Override
    public List<IVentilatedLine> getVentilatedLines() {
        List<IVentilatedLine> returned = new ArrayList<>();
        if (this.ventilatedPlanList != null)
        {
            for(VentilatedPlan vp : this.ventilatedPlanList)
            {
                if (vp.getLines() != null)
                    returned.addAll(vp.getLines());
            }
        }
        return returned;
    }

    /**
     * The copy holds new line objects, so getVentilatedPlanFromLine on the copy finds none of this
     * object's lines.
     */
    @Override
    public IVentilated clone() {
        return new VentilatedByPlan(this);
    }

    /**
     * Matches by identity (==), not equality, so the argument must be the very object held in a
     * plan. An equal line from elsewhere gives null.
     */
    public VentilatedPlan getVentilatedPlanFromLine(SingleVentilatedLine pSingleVentilatedLine)
    {
        if (this.ventilatedPlanList != null)
        {
            // The plans are scanned in order and the first one holding the line is returned.
            for(VentilatedPlan vp : this.ventilatedPlanList)
                if (vp.getLines() != null)
                    for(SingleVentilatedLine vpl : vp.getLines())
                        if (pSingleVentilatedLine == vpl)
                            return vp;
        }
        return null;
    }
}
