/*
 * Plan whose sections are SectionModel defaults. Jackson builds it from sections, code and name,
 * or it can be copied from another PlanModel.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.plan;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Class representing a Plan Model
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class PlanModel extends APlan<SectionModel> {

    @JsonCreator
    public PlanModel(@JsonProperty("sections") List<SectionModel> pSections,
                     @JsonProperty("code") String pCode,
                     @JsonProperty("name") String pName) {
        super(pSections, pCode, pName);
    }

    /**
     * Each section is rebuilt through SectionModel's copy constructor, so changing a section in
     * the copy leaves the source's sections as they were. A null section list stays null.
     */
    public PlanModel(PlanModel pPlanModel) {
        this(pPlanModel.getSections() != null ? pPlanModel.getSections().stream().map(s->new SectionModel(s)).collect(Collectors.toList()) : null
            ,pPlanModel.getCode()
            ,pPlanModel.getName());
    }

}
