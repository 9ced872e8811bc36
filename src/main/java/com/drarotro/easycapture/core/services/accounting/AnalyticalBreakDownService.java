/*
 * Keeps one analytical breakdown per buyer and lets callers read it, delete it, or extend it with
 * a ventilation grid and a section. When extending, it loads the buyer's breakdown or creates a
 * plan-based or section-based one from a class name, adds the grid and section, then saves the
 * whole object.
 */
package com.drarotro.easycapture.core.services.accounting;

import com.google.inject.Inject;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan.VentilationByPlan;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.section.VentilationBySection;
import com.drarotro.easycapture.core.dao.accounting.AnalyticalBreakdownDAO;

public class AnalyticalBreakDownService {


    private final AnalyticalBreakdownDAO analyticalBreakdownDAO;

    @Inject
    private AnalyticalBreakDownService(AnalyticalBreakdownDAO analyticalBreakdownDAO) {
        this.analyticalBreakdownDAO = analyticalBreakdownDAO;
    }

    public AAnalyticalBreakdown getAnalyticalBreakDownByBuyer(String buyerID) {
        return this.analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer(buyerID);
    }

    public long deleteAnalyticalBreakDownForBuyer(String buyerID) {
        return this.analyticalBreakdownDAO.deleteAnalyticalBreakDownForBuyer(buyerID);
    }

    public void addAnalyticalBreakdownPartToBuyer(String buyerID, String ventilationClass, String planName, String planCode, boolean mandatory, Section[] section,  AVentilateGrid ventilatedGrid) {

        AAnalyticalBreakdown analyticalBreakdown = this.analyticalBreakdownDAO.getAnalyticalBreakDownByBuyer(buyerID);
        // ventilationClass is consulted only when creating, so an existing breakdown keeps its
        // type even if a different class name is passed.
        if (analyticalBreakdown == null) {
            analyticalBreakdown = createNewAnalyticalBreakdown(ventilationClass, buyerID);
        }

        // An unknown class name ends the call silently, with nothing added or saved.
        if (analyticalBreakdown == null) {
            //Unsupported ventilation class - createNewAnalyticalBreakdown returned null.
            return;
        }

        analyticalBreakdown.addGrid(ventilatedGrid);

        // planName, planCode and mandatory apply only to plan-based ventilation; section-based
        // ventilation uses only the section array.
        if (analyticalBreakdown instanceof VentilationByPlan) {
            ((VentilationByPlan) analyticalBreakdown).addSection(planName, planCode, mandatory, section);
        } else if (analyticalBreakdown instanceof VentilationBySection) {
            ((VentilationBySection) analyticalBreakdown).addSection(section);
        }

        this.analyticalBreakdownDAO.save(analyticalBreakdown);
    }

    private AAnalyticalBreakdown createNewAnalyticalBreakdown(String ventilationClass, String pBuyerID) {
        //Only the plan and section ventilation classes are handled
        if ("VentilationByPlan".equals(ventilationClass)) {
            return new VentilationByPlan(pBuyerID);
        } else if ("VentilationBySection".equals(ventilationClass)) {
            return new VentilationBySection(pBuyerID);
        }
        return null;
    }

}
