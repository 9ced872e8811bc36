package com.drarotro.easycapture.core.accounting.analyticalBreakdown;

/**
 * Represent a line in the ventilation
 */
public interface IVentilatedLine {

    /**
     * Amount assigned to this line of the ventilation.
     */
    double getAllocatedAmount();

}
