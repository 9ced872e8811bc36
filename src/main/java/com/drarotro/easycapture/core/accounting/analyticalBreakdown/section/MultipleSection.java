/*
 * Abstract base that keeps a list of sections taken together and hands back that same list from
 * getSections.
 */
package com.drarotro.easycapture.core.accounting.analyticalBreakdown.section;

import com.drarotro.easycapture.core.accounting.analyticalBreakdown.Section;

import java.util.List;

/**
 * Holds several sections taken together.
 */
public abstract class MultipleSection {

    private List<Section> sections;

    /**
     * The list is stored as passed, with no null check and no copy.
     */
    protected MultipleSection(List<Section> pSections) {
        this.sections = pSections;
    }

    public List<Section> getSections() {
        return sections;
    }
}
