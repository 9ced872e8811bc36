package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A plan authorized for a buyer, with the sections lines may be broken down on.
 */
public class BasicPlan extends APlan<Section> {

    private boolean mandatoryPlan;

    /**
     * A missing section list is read as an empty one, so sections can always be added.
     */
    @JsonCreator
    public BasicPlan(@JsonProperty("sections") List<Section> pSections,
                     @JsonProperty("code") String pCode,
                     @JsonProperty("name") String pName,
                     @JsonProperty("mandatoryPlan") boolean pMandatoryPlan) {
        super(pSections != null ? pSections : new ArrayList<>(), pCode, pName);
        this.mandatoryPlan = pMandatoryPlan;
    }

    /**
     * A new plan with no section yet, not mandatory.
     */
    public BasicPlan(String pCode, String pName) {
        this(new ArrayList<>(), pCode, pName, false);
    }

    /**
     * Copies each section, so the copy shares none with the source.
     */
    public BasicPlan(BasicPlan pBasicPlan) {
        this(pBasicPlan.getSections().stream().map(s -> new Section(s)).collect(Collectors.toList())
            ,pBasicPlan.getCode()
            ,pBasicPlan.getName()
            ,pBasicPlan.mandatoryPlan);
    }

    public void setMandatoryPlan(boolean pMandatoryPlan) {
        this.mandatoryPlan = pMandatoryPlan;
    }

    /**
     * Keeps at most one section per code: a section with the same code is replaced, and the new
     * one goes last. A null section is ignored.
     */
    public void addSection(Section pSection) {
        if (pSection == null)
            return;
        List<Section> sections = getSections();
        sections.removeIf(s -> s.getCode() == null || s.getCode().equals(pSection.getCode()));
        sections.add(pSection);
    }
}
