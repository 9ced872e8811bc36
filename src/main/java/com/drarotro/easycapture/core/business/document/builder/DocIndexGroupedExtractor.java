/*
 * Holds an ordered list of simple index extractors as one grouped extractor and answers queries
 * over it: lookup and removal by id, filtering by subclass and by the activation and capture
 * flags, and mandatory-rule validation across every member. An update from another group merges
 * the member lists by id and calls each matching member's own update. Override generation turns
 * each implementation member into an override and wraps the non-null results under this group's
 * id. The list may be null until it is set or added to. Most readers treat null as empty.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideGroupedIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.template.GenericTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public abstract class DocIndexGroupedExtractor extends DocIndexExtractor implements IGroupedIndexExtractor {
    /**
     * Null is allowed here. addIndex creates a LinkedList on first use, while a merge creates an
     * ArrayList.
     */
    private List<SimpleDocIndexExtractor> docIndexExtractors;

    @JsonCreator
    public DocIndexGroupedExtractor(@JsonProperty("id") String id,
                                    @JsonProperty("docIndexName") String docIndexName,
                                    @JsonProperty("isActivated") boolean isActivated,
                                    @JsonProperty("isMandatory") boolean isMandatory,
                                    @JsonProperty("docIndexType") DocIndexType docIndexType,
                                    @JsonProperty("isCaptured") boolean isCaptured,
                                    @JsonProperty("docIndexExtractors") List<SimpleDocIndexExtractor> pDocIndexExtractors,
                                    @JsonProperty("type") String pType) {
        super(id, docIndexName, isActivated, isMandatory, docIndexType, isCaptured, pType);
        // The caller's list reference is stored without a copy, so later changes the caller makes
        // to that list show up in the group.
        this.docIndexExtractors = pDocIndexExtractors;
    }

    /**
     * Delegates the reset to each member and does nothing when the list is null.
     */
    public void resetCustomizedIndexZone(){
        if(this.docIndexExtractors != null)
            this.docIndexExtractors.forEach(DocIndexExtractor::resetCustomizedIndexZone);
    }

    public void updateFromOtherExtractor(DocIndexExtractor pOther) {
        // Null or non-group sources are ignored. Otherwise the inherited fields are updated before
        // the member lists are merged.
        if(pOther == null || !(pOther instanceof DocIndexGroupedExtractor))
            return;
        DocIndexGroupedExtractor other = (DocIndexGroupedExtractor)pOther;
        super.updateFromOtherExtractor(other);

        this.updateIndexExtractors(other);
    }

    public void addIndex(SimpleDocIndexExtractor extractor){
        // Null extractors are dropped silently. Duplicate ids are not checked, so the same id can
        // appear twice.
        if(extractor == null)
            return;
        if(this.docIndexExtractors == null)
            this.docIndexExtractors = new LinkedList<>();

        this.docIndexExtractors.add(extractor);
    }

    /**
     * Merge rules: an empty source empties this group, and an empty group copies the source's list.
     * Otherwise members whose id is absent from the source are dropped, matching ids are updated
     * in place, and new ids are appended. Example: this [a, b], other [b, c] gives [b updated from
     * other's b, c].
     */
    private void updateIndexExtractors(DocIndexGroupedExtractor other) {
        if(other.getDocIndexExtractors() == null || other.getDocIndexExtractors().isEmpty())
            this.docIndexExtractors = new ArrayList<>();
        else{
            if(this.docIndexExtractors == null || this.docIndexExtractors.isEmpty()){
                // The group takes a copy of the source's list, so later changes to either list stay
                // in that group; the members themselves are shared, as below.
                this.docIndexExtractors = new ArrayList<>(other.getDocIndexExtractors());
            }
            else{
                // Drops members whose id the source lacks, before anything is appended. This way
                // only members already here are tested against the source.
                this.docIndexExtractors.removeIf(i -> other.getExtractorByID(i.getId()) == null);
                other.getDocIndexExtractors().forEach(e -> {
                    // The lookup covers members appended earlier in this loop too. So if the
                    // source holds id c twice, the first c is appended and the second c updates it
                    // instead of adding a second entry.
                    DocIndexExtractor oldExtractor = this.getExtractorByID(e.getId());
                    if(oldExtractor != null)
                        oldExtractor.updateFromOtherExtractor(e);
                    else
                        this.docIndexExtractors.add(e);
                });
            }
        }
    }

    /**
     * Linear search that returns the first member whose id equals pID, or null when nothing
     * matches or the list is null.
     */
    public SimpleDocIndexExtractor getExtractorByID(String pID){
        if(this.docIndexExtractors != null) {
            for (SimpleDocIndexExtractor extractor : this.docIndexExtractors) {
                if (extractor.getId().equals(pID))
                    return extractor;
            }
        }
        return null;
    }

    public boolean removeIndexByID(String indexID) {
        if(docIndexExtractors == null)
            return false;

        // Removes every member with that id. It returns true if at least one member was removed
        // and false for a null list.
        return docIndexExtractors.removeIf(e -> e.getId().equals(indexID));
    }

    /**
     * When the list is set, the live list is returned and callers can change it. When it is unset,
     * a new empty list is returned that the group does not keep, so adding to it has no effect.
     */
    public List<SimpleDocIndexExtractor> getDocIndexExtractors() {
        if(this.docIndexExtractors != null)
            return this.docIndexExtractors;
        else
            return new ArrayList<>();
    }

    @JsonIgnore
    public List<DocIndexExtractorImpl> getDocIndexExtractorImpls() {
        if(this.docIndexExtractors != null)
            return ListOperationUtils.filterAndCastList(docIndexExtractors.stream(), DocIndexExtractorImpl.class).collect(Collectors.toList());
        else
            return new ArrayList<>();
    }

    @JsonIgnore
    public List<DocIndexExtractorImpl> getDocIndexExtractorImplsActivated(){
        // The subset of implementation members whose activation flag is set.
        return getDocIndexExtractorImpls()
                .stream()
                .filter(DocIndexExtractor::getIsActivated)
                .collect(Collectors.toList());
    }

    public void setDocIndexExtractors(List<SimpleDocIndexExtractor> docIndexExtractors) {
        this.docIndexExtractors = docIndexExtractors;
    }

    @JsonIgnore
    public List<DocIndexScriptExtractor> getScriptExtractors() {
        // The same filtering as for implementations, but it selects script extractors.
        if(this.getDocIndexExtractors() != null)
            return  ListOperationUtils.filterAndCastList(this.getDocIndexExtractors().stream(), DocIndexScriptExtractor.class).collect(Collectors.toList());
        else
            return Collections.emptyList();
    }

    @JsonIgnore
    public List<SimpleDocIndexExtractor> getActiveCapturedIndex() {
        // Keeps members that are both activated and captured, in list order.
        if(this.getDocIndexExtractors() != null)
            return  this.getDocIndexExtractors()
                        .stream()
                        .filter(DocIndexExtractor::getIsActivated)
                        .filter(DocIndexExtractor::getIsCaptured)
                        .collect(Collectors.toList());
        else
            return Collections.emptyList();
    }

    @JsonIgnore
    public int getNBActiveCapturedIndex(){
        // Builds the filtered list only to take its size.
        return getActiveCapturedIndex().size();
    }

    /**
     * A group without an id produces no override at all.
     */
    public OverrideDocIndexExtractor generateOverride() {
        if(this.getId() == null)
            return null;

        List<OverrideIndexExtractor> overrideIndexExtractors = null;
        if(this.getDocIndexExtractorImpls() != null){
            // Each implementation member yields its own override, and nulls are dropped. For
            // example, member overrides x, null and y give a group override holding [x, y].
            overrideIndexExtractors = this.getDocIndexExtractorImpls()
                    .stream()
                    .map(SimpleDocIndexExtractor::generateOverrideIndexExtractor)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
        }

        // An empty result gives null rather than a group override with no entries.
        if(overrideIndexExtractors != null && !overrideIndexExtractors.isEmpty())
            return new OverrideGroupedIndexExtractor(this.getId(), overrideIndexExtractors);
        else
            return null;
    }

    /**
     * Clear values that shall not be shared in the override.
     */
    public void clearNotSharableValues() {
        // Only implementation members are cleared; other members keep their values.
        if(this.getDocIndexExtractorImpls() != null)
            this.getDocIndexExtractorImpls().forEach(SimpleDocIndexExtractor::clearNotSharableValues);
    }

    /**
     * Validate all rules used in this grouped index.
     * @param infos The complete index list
     * @param template The template
     * @return true if mandatory rules are ok, false otherwise.
     */
    public boolean validMandatoryRules(List<IndexInfo> infos, GenericTemplate template) {
        if(this.getDocIndexExtractors() != null){
            // allMatch stops at the first member whose rules fail, and it returns true for a group
            // with no members.
            return this.getDocIndexExtractors()
                    .stream()
                    .allMatch(d -> d.validMandatoryRules(infos, template));
        }
        else
            return true;
    }

    public OverrideDocIndexExtractor generateOverride(SimpleDocIndexExtractor pSimpleDocIndexExtractor) {
        // Returns null unless this group has an id and already holds a member with the passed
        // extractor's id. The override is then built from the passed object, not from the stored
        // member.
        if(this.getId() == null || pSimpleDocIndexExtractor == null || this.getExtractorByID(pSimpleDocIndexExtractor.getId()) == null)
            return null;

        OverrideIndexExtractor overrideIndexExtractor = pSimpleDocIndexExtractor
                .generateOverrideIndexExtractor();
        if(overrideIndexExtractor == null)
            return null;

        // The group override carries this single member override.
        return new OverrideGroupedIndexExtractor(this.getId(),
                Collections.singletonList(overrideIndexExtractor));
    }

    public boolean hasIndexToFind() {
        // Gives the same answer as getNBActiveCapturedIndex() > 0 but stops at the first
        // activated, captured member.
        return this.docIndexExtractors != null && this.docIndexExtractors.stream().anyMatch(e -> e.getIsActivated() && e.getIsCaptured());
    }

    public boolean isIndexUsedInRule(String pIndexID) {
        // Only activated and captured members are asked whether their rules use the index id.
        return this.docIndexExtractors != null && this.getActiveCapturedIndex().stream().anyMatch(e -> e.isIndexUsedInRule(pIndexID));
    }
}
