package com.drarotro.easycapture.core.template.override;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideGroupedIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideIndexExtractor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * What a buyer or a third party keeps of its own on a shared template: one override per top-level
 * index, keyed by its id. The override of an index inside a group sits in the group's override.
 */
public class OverrideTemplate {

    private List<OverrideDocIndexExtractor> extractors;

    public OverrideTemplate() {
    }

    public List<OverrideDocIndexExtractor> getExtractors() {
        return extractors;
    }

    public void setExtractors(List<OverrideDocIndexExtractor> extractors) {
        this.extractors = extractors;
    }

    /**
     * Sets the override of the index pIndexID. A null override removes it. A group override (keyed
     * by the group id) is merged with the one stored: its members replace those with the same id
     * and the other members are kept.
     *
     * @return true when something changed
     */
    public boolean updateOverride(String pIndexID, OverrideDocIndexExtractor pOverride) {
        if (pOverride == null) {
            return removeOverride(pIndexID);
        }
        if (extractors == null) {
            extractors = new ArrayList<>();
        }
        for (int i = 0; i < extractors.size(); i++) {
            OverrideDocIndexExtractor stored = extractors.get(i);
            if (stored.getId() != null && stored.getId().equals(pOverride.getId())) {
                if (stored instanceof OverrideGroupedIndexExtractor && pOverride instanceof OverrideGroupedIndexExtractor) {
                    List<OverrideIndexExtractor> members = copy(((OverrideGroupedIndexExtractor) stored).getDocIndexExtractors());
                    for (OverrideIndexExtractor member : copy(((OverrideGroupedIndexExtractor) pOverride).getDocIndexExtractors())) {
                        members.removeIf(m -> m.getId() != null && m.getId().equals(member.getId()));
                        members.add(member);
                    }
                    extractors.set(i, new OverrideGroupedIndexExtractor(stored.getId(), members));
                } else {
                    extractors.set(i, pOverride);
                }
                return true;
            }
        }
        extractors.add(pOverride);
        return true;
    }

    /**
     * Removes the override of the index pIndexID, at top level or inside a group; a group left
     * without members is removed too.
     *
     * @return true when something was removed
     */
    public boolean removeOverride(String pIndexID) {
        if (extractors == null || pIndexID == null) {
            return false;
        }
        boolean removed = extractors.removeIf(e -> pIndexID.equals(e.getId()));
        for (int i = extractors.size() - 1; i >= 0; i--) {
            if (extractors.get(i) instanceof OverrideGroupedIndexExtractor) {
                OverrideGroupedIndexExtractor group = (OverrideGroupedIndexExtractor) extractors.get(i);
                List<OverrideIndexExtractor> members = copy(group.getDocIndexExtractors());
                if (members.removeIf(m -> pIndexID.equals(m.getId()))) {
                    removed = true;
                    if (members.isEmpty()) {
                        extractors.remove(i);
                    } else {
                        extractors.set(i, new OverrideGroupedIndexExtractor(group.getId(), members));
                    }
                }
            }
        }
        return removed;
    }

    /**
     * True when no index is overridden: no list, an empty list, or only groups without members.
     */
    @JsonIgnore
    public boolean isEmpty() {
        return extractors == null || extractors.stream().allMatch(e -> e instanceof OverrideGroupedIndexExtractor
                && copy(((OverrideGroupedIndexExtractor) e).getDocIndexExtractors()).isEmpty());
    }

    // The members may be an immutable list, so they are always changed on a copy.
    private static List<OverrideIndexExtractor> copy(List<OverrideIndexExtractor> members) {
        if (members == null) {
            return new ArrayList<>();
        }
        return members.stream().filter(m -> m != null).collect(Collectors.toCollection(ArrayList::new));
    }
}
