/*
 * A breakdown by section that adds a section list to the id, grids and buyer held by
 * AAnalyticalBreakdown. Filling it through addSection keeps at most one section per code, and a
 * replaced section moves to the end.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AAnalyticalBreakdown;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.AVentilateGrid;
import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.ArrayList;
import java.util.List;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class VentilationBySection extends AAnalyticalBreakdown {

    private List<Section> sections;

    @JsonCreator
    public VentilationBySection(@JsonProperty("Id") String id, @JsonProperty("grids") List<AVentilateGrid> grids, @JsonProperty("buyerID") String buyerID, @JsonProperty("sections") List<Section> sections) {
        super(id, grids, buyerID);
        this.sections = sections;
    }

    /**
     * Starts a breakdown for a buyer with no id yet and empty grid and section lists.
     */
    public VentilationBySection(String buyerID) {
        super(null, new ArrayList<>(), buyerID);
        sections=new ArrayList<>();
    }

    public List<Section> getSections() {
        return sections;
    }

    public void setSections(List<Section> sections) {
        this.sections = sections;
    }

    public void addSection(Section section) {
        if (section == null)
            return;
        if (sections == null)
            sections = new ArrayList<>();
        // Drops every null-coded section as well as any with the new section's code, so [A, null,
        // B] plus a new B gives [A, new B]. A new section with a null code removes only the
        // null-coded ones.
        sections.removeIf(p -> p.getCode() == null || p.getCode().equals(section.getCode()));
        sections.add(section);
    }

    /**
     * Sections are added in array order, so when two share a code the later one is kept.
     */
    public void addSection(Section[] sections) {
        if (sections != null)
            for (Section section : sections)
                addSection(section);
    }
}
