/*
 * Abstract base for templates that hold a list of index extractors. Extractors form a two-level
 * tree: top-level entries, some of which are grouped extractors holding simple sub-extractors.
 * Lookup, reset, removal and flattening all search the top level and then one level into each
 * group. A null extractor list counts as empty for reads, while updateIndex creates the list on
 * first use. Jackson builds instances from stored documents in which "_id" holds the Mongo object
 * ID.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.common.utils.ListOperationUtils;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexGroupedExtractor;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * Generic template containing extractors
 */
public abstract class GenericTemplate {

    // ----------------------------------------------------------
    // Attributes
    // ----------------------------------------------------------
    @MongoObjectId
    @MongoId
    private String          id;
    /**
     * Can be null when the stored document has no extractors; every method below except
     * getExtractors and setExtractors checks for that.
     */
    private List<DocIndexExtractor> extractors;
    private boolean         isDefault = false;
    private DocumentType    documentType;

    @JsonCreator
    public GenericTemplate(@JsonProperty("_id") String id,
                           @JsonProperty("extractors") List<DocIndexExtractor> extractors,
                           @JsonProperty("isDefault") boolean isDefault,
                           @JsonProperty("documentType") DocumentType documentType){
        this.id = id;
        this.extractors = extractors;
        this.isDefault = isDefault;
        this.documentType = documentType;
    }


    // ----------------------------------------------------------
    // Getter & Setter
    // ----------------------------------------------------------
    public List<DocIndexExtractor> getExtractors() {
        // Returns the live list, not a copy, so changes made by callers are kept when the template
        // is saved.
        return this.extractors;
    }

    public List<DocIndexExtractor> getActiveExtractors() {
        if(this.extractors == null) {
            return Collections.emptyList();
        }
        // Builds a new list holding only extractors whose getIsActivated is true. Grouped
        // extractors are judged as a whole, and their children are not filtered.
        return this.extractors
                   .stream()
                   .filter(DocIndexExtractor::getIsActivated)
                   .collect(Collectors.toList());
    }

    public String getId() {
        return id;
    }

    public void setExtractors(List<DocIndexExtractor> extractors) {
        this.extractors = extractors;
    }

    /**
     * Searches depth-first in list order: a top-level ID match wins, and otherwise each grouped
     * extractor is searched before moving on. Every top-level extractor must have a non-null ID.
     */
    public DocIndexExtractor getExtractorByID(String pID) {
        if(this.extractors == null) {
            return null;
        }
        DocIndexExtractor docIndexExtractor;
        for(DocIndexExtractor extractor : this.extractors){
            if(extractor.getId().equals(pID)) {
                return extractor;
            } else {
                if(extractor instanceof DocIndexGroupedExtractor) {
                    docIndexExtractor = ((DocIndexGroupedExtractor)extractor).getExtractorByID(pID);
                    if(docIndexExtractor != null){
                        return docIndexExtractor;
                    }
                }
            }
        }
        return null;
    }

    public List<DocIndexExtractor> getExtractorByValueClass(Class<?> pClass) {
        // Only top-level DocIndexExtractorImpl entries are considered, and of those only the ones
        // whose value extractor is an instance of pClass are kept.
        return this.getExtractorByClass(DocIndexExtractorImpl.class)
                .stream()
                .filter(d -> pClass.isInstance(d.getValueExtractor()))
                .collect(Collectors.toList());

    }

    /**
     * Looks only at top-level entries and never inside groups. Returns an immutable empty list
     * when there are no extractors.
     */
    public <T extends DocIndexExtractor> List<T> getExtractorByClass(Class<T> pClass) {
        if (extractors == null) {
            return Collections.emptyList();
        }
        return  ListOperationUtils.filterAndCastList(
                        extractors.stream(),
                        pClass
                    )
                .collect(Collectors.toList());
    }

    public void resetCustomizedIndexZone() {
        if(this.extractors == null) {
            return;
        }
        for (DocIndexExtractor extractor : this.extractors) {
            extractor.resetCustomizedIndexZone();
        }
    }

    /**
     * Resets at most one zone, the first match. A top-level DocIndexExtractorImpl matches on its
     * own ID, and each grouped extractor is searched for a child with that ID. Top-level entries
     * of any other type are skipped.
     */
    public void resetOneCustomizedIndexZone(String pIndexID) {
        if(this.extractors == null) {
            return;
        }
        for (DocIndexExtractor extractor : this.extractors) {
            if (extractor instanceof DocIndexExtractorImpl) {
                if (extractor.getId().equals(pIndexID)) {
                    extractor.resetCustomizedIndexZone();
                    return;
                }
            } else if (extractor instanceof DocIndexGroupedExtractor) {
                SimpleDocIndexExtractor docIndexExtractor = ((DocIndexGroupedExtractor) extractor).getExtractorByID(pIndexID);
                if (docIndexExtractor != null) {
                    docIndexExtractor.resetCustomizedIndexZone();
                    return;
                }
            }
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean getIsDefault() {
        return this.isDefault;
    }

    public void setIsDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }


    // ----------------------------------------------------------
    // Methods
    // ----------------------------------------------------------
    public void updateIndex(DocIndexExtractor extractor, String parentID) {
        if(extractor == null) {
            return;
        }
        if(this.extractors == null){
            this.extractors = new ArrayList<>();
        }
        // The parent is looked up before any removal, so a parent that matches the replaced ID
        // would be resolved to the old object.
        DocIndexExtractor oldExtractor = this.getExtractorByID(extractor.getId());
        DocIndexGroupedExtractor parent = findParent(parentID);
        // Class comparison is exact: replacing a subclass with its superclass counts as a type
        // change and goes through remove and add.
        if(oldExtractor == null || !oldExtractor.getClass().equals(extractor.getClass())){
            if(oldExtractor != null){
                this.removeIndexByID(extractor.getId());
            }
            // Only simple extractors can be placed inside a group. Any other kind, or a parent
            // that is missing or not a group, goes to the top level.
            if(parent == null || !(extractor instanceof SimpleDocIndexExtractor)) {
                this.extractors.add(extractor);
            } else {
                parent.addIndex((SimpleDocIndexExtractor) extractor);
            }
        } else {
            oldExtractor.updateFromOtherExtractor(extractor);
        }
    }

    /**
     * A null parentID or "_" means top level. Any ID that does not resolve to a grouped extractor
     * also gives null.
     */
    protected DocIndexGroupedExtractor findParent(String parentID){
        DocIndexGroupedExtractor parent = null;
        DocIndexExtractor tempParent;
        if (parentID != null && !"_".equals(parentID)) {
            tempParent = this.getExtractorByID(parentID);
            if (tempParent instanceof DocIndexGroupedExtractor) {
                parent = (DocIndexGroupedExtractor) tempParent;
            }
        }
        return parent;
    }

    public boolean removeIndexByID(String indexID) {
        if (this.extractors == null) {
            return false;
        }
        // Top-level matches are removed first, so a group whose own ID matches is dropped whole
        // before its children are searched.
        boolean simpleExtractorRemoved = this.extractors.removeIf(e -> e.getId().equals(indexID));
        // reduce consumes every element, so removeIndexByID runs on every remaining group even
        // after one reports success. A matching child is therefore removed from each group that
        // holds it.
        boolean articleExtractorRemoved = ListOperationUtils
                .filterAndCastList(this.extractors.stream(), DocIndexGroupedExtractor.class)
                .map((e) -> e.removeIndexByID(indexID))
                .reduce(false, (b1,b2) -> b1 || b2);
        return simpleExtractorRemoved || articleExtractorRemoved;
    }

    /**
     * Only top-level extractors are asked whether their rules mention the index. pIndex itself is
     * skipped by reference, and article-line extractors are skipped by type.
     */
    protected boolean indexIsUsedInRules(DocIndexExtractorImpl pIndex) {
        if(this.getExtractors() == null) {
            return false;
        }
        for (DocIndexExtractor idx : this.getExtractors()) {
            if (idx != pIndex && !(idx instanceof DocIndexArticleLine )) {
                if (idx.isIndexUsedInRule(pIndex.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Flattens the tree into a new list: each top-level simple extractor in order, with each group
     * replaced by its children. Other top-level kinds are left out.
     */
    public List<SimpleDocIndexExtractor> getAllSimpleDocIndexExtractor() {
        List<SimpleDocIndexExtractor> simpleDocExtractors = new ArrayList<>();
        if(this.extractors != null) {
            for (DocIndexExtractor extractor : this.extractors) {
                if (extractor instanceof SimpleDocIndexExtractor) {
                    simpleDocExtractors.add((SimpleDocIndexExtractor) extractor);
                } else if (extractor instanceof DocIndexGroupedExtractor) {
                    simpleDocExtractors.addAll(((DocIndexGroupedExtractor) extractor).getDocIndexExtractors());
                }
            }
        }
        return simpleDocExtractors;
    }

    /**
     * Returns the first grouped extractor that directly contains the ID. It returns null for a
     * top-level ID or an unknown one, and, since getExtractorByClass handles a null list, also
     * when there are no extractors.
     */
    public DocIndexExtractor getParentByExtractorID(String pIndexID) {
        for (DocIndexGroupedExtractor extractor : this.getExtractorByClass(DocIndexGroupedExtractor.class)) {
            for (DocIndexExtractor subExtractor : extractor.getDocIndexExtractors()) {
                if (subExtractor.getId().equals(pIndexID)) {
                    return extractor;
                }
            }
        }
        return null;
    }
}
