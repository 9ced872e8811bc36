/*
 * Breakdown by plan for one buyer. Beside the grids inherited from AAnalyticalBreakdown, it keeps
 * basic plans identified by code and name together. addSection finds the plan with getPlan or
 * creates it, then adds sections to it. Repeated calls with the same code and name therefore grow
 * one plan instead of adding duplicates.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing a authorized ventilation by Plan.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class VentilationByPlan extends AAnalyticalBreakdown {

    /**
     * May be null after JSON creation; addSection creates the list when needed.
     */
    private List<BasicPlan> plans;

    @JsonCreator
    public VentilationByPlan(@JsonProperty("Id") String pID,
                             @JsonProperty("plans") List<BasicPlan> pPlans,
                             @JsonProperty("buyerID") String pBuyerID,
                             @JsonProperty("grids") List<AVentilateGrid> pGrids)
    {
        super(pID, pGrids, pBuyerID);
        this.plans = pPlans;
    }
    /**
     * Starts with no id and with empty, non-null grid and plan lists.
     */
    public VentilationByPlan(String pBuyerID) {
        super(null, new ArrayList<>(), pBuyerID);
        this.plans = new ArrayList<>();
    }

    public List<BasicPlan> getPlans() {
        return this.plans;
    }

    public void setPlans(List<BasicPlan> pPlans) {
        this.plans = pPlans;
    }

    /**
     * Both code and name must match. For example, a plan with code "P1" named "Sales" is not found
     * by ("P1", "Costs"). A null argument or a null plan list gives null.
     */
    public BasicPlan getPlan(String pPlanCode, String pPlanName)
    {
        if (this.plans == null || pPlanCode == null || pPlanName == null)
            return null;
        for(BasicPlan basicPlan : this.plans)
        {
            if (pPlanCode.equals(basicPlan.getCode()) && pPlanName.equals(basicPlan.getName()))
                return basicPlan;
        }
        return null;
    }

    /**
     * The name comes before the code here, while getPlan and the BasicPlan constructor take the
     * code first. A null array does nothing, not even create the plan.
     */
    public void addSection(String pPlanName, String pPlanCode, boolean pMandatory, Section[] pSections)
    {
        if (pSections == null)
            return;
        if (this.plans == null)
            this.plans = new ArrayList<>();
        BasicPlan basicPlan = getPlan(pPlanCode, pPlanName);
        if (basicPlan == null)
        {
            basicPlan = new BasicPlan(pPlanCode, pPlanName);
            this.plans.add(basicPlan);
        }
        // The mandatory flag is overwritten on every call, so for an existing plan the last call
        // wins.
        basicPlan.setMandatoryPlan(pMandatory);
        // Sections are handed to BasicPlan.addSection in array order. An empty array still creates
        // the plan and sets its flag.
        for(Section s : pSections)
            basicPlan.addSection(s);
    }

}
