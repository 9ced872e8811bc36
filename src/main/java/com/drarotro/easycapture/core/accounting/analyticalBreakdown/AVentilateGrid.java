package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilateGridPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilateGridBySection;

/**
 * A named default breakdown grid. The "type" property selects the concrete grid on read.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = VentilateGridPlan.class, name = "VentilateGridPlan"),
        @JsonSubTypes.Type(value = VentilateGridBySection.class, name = "VentilateGridBySection")
})
public abstract class AVentilateGrid {

    /**
     * A breakdown holds at most one grid of each name.
     */
    private String name;

    protected AVentilateGrid(String pName) {
        this.name = pName;
    }

    public String getName() {
        return name;
    }

    /**
     * A deep copy of the grid.
     */
    @Override
    public abstract AVentilateGrid clone();
}
