/*
 * Named ventilate grid whose content is a list of plan models. clone gives a deep copy down to
 * each section model by chaining the copy constructors of VentilateGridPlan, PlanModel and
 * SectionModel.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Ventilate grid holding plan models.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class VentilateGridPlan extends AVentilateGrid{

    /**
     * Null when the JSON has no plans; the copy keeps it null.
     */
    private List<PlanModel> plans;

    @JsonCreator
    public VentilateGridPlan(@JsonProperty("name") String pName,
                             @JsonProperty("plans") List<PlanModel> pPlans) {
        super(pName);
        this.plans = pPlans;
    }

    /**
     * Each plan goes through PlanModel's copy constructor, so no plan or section object is shared
     * with the source.
     */
    public VentilateGridPlan(VentilateGridPlan pVentilateGridPlan) {
        this(pVentilateGridPlan.getName()
            ,pVentilateGridPlan.getPlans() != null ? pVentilateGridPlan.getPlans().stream().map(p->new PlanModel(p)).collect(Collectors.toList()) : null);
    }

    public List<PlanModel> getPlans() {
        return this.plans;
    }
    public void setPlans(List<PlanModel> pPlans)
    {
        this.plans = pPlans;
    }

    /**
     * Returns a fresh grid, so edits to its plans and sections do not reach this one.
     */
    @Override
    public AVentilateGrid clone() {
        return new VentilateGridPlan(this);
    }
}
