/*
 * A named grid made of section models, written to JSON with a "type" name property so the
 * AVentilateGrid subtype can be chosen on reading. clone goes through the copy constructor, which
 * builds a new list of MultipleSectionModel copies, so editing the clone's models leaves the
 * source's untouched.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;

import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class VentilateGridBySection extends AVentilateGrid {
    /**
     * May be null when read without models, and the copy constructor keeps it null rather than
     * making it empty.
     */
    List<MultipleSectionModel> sectionModels;


    @JsonCreator
    public VentilateGridBySection(@JsonProperty("name") String name, @JsonProperty("sectionModels") List<MultipleSectionModel> sectionModels) {
        super(name);
        this.sectionModels = sectionModels;
    }

    public VentilateGridBySection(VentilateGridBySection pVentilateGridBySection) {
        this(pVentilateGridBySection.getName(), pVentilateGridBySection.getSectionModels() != null ? pVentilateGridBySection.getSectionModels().stream().map(p -> new MultipleSectionModel(p)).collect(Collectors.toList()) : null);
    }

    public List<MultipleSectionModel> getSectionModels() {
        return sectionModels;
    }

    public void setSectionModels(List<MultipleSectionModel> sectionModels) {
        this.sectionModels = sectionModels;
    }

    @Override
    public AVentilateGrid clone() {
        return new VentilateGridBySection(this);
    }
}
