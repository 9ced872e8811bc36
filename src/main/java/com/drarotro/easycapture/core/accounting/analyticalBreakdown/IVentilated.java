package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilatedByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilatedBySection;

import java.util.List;

/**
 * The analytical breakdown of one entry line. The "type" property selects the concrete breakdown
 * on read.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = VentilatedByPlan.class, name = "VentilatedByPlan"),
        @JsonSubTypes.Type(value = VentilatedBySection.class, name = "VentilatedBySection")
})
public interface IVentilated {

    /**
     * Every line of the breakdown, in order.
     */
    List<IVentilatedLine> getVentilatedLines();

    /**
     * A deep copy of the breakdown.
     */
    IVentilated clone();
}
