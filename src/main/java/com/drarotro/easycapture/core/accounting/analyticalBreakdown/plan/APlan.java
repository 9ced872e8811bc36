/*
 * Abstract holder of a plan's code, name and sections. The type parameter lets a subclass such as
 * BasicPlan fix the kind of section the list holds.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.List;

/**
 * A plan: a code, a name and its sections.
 */
public abstract class APlan<T extends Section> {

    private List<T> sections;
    private String code;
    private String name;

    /**
     * The list is kept as passed, not copied, so getSections hands back this same list, and
     * BasicPlan.addSection changes the plan by editing it in place.
     */
    protected APlan(List<T> pSections, String pCode, String pName) {
        this.sections = pSections;
        this.code = pCode;
        this.name = pName;
    }

    public List<T> getSections() {
        return sections;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
