/*
 * A grouped index extractor whose members are simple extractors, with one extra integer setting,
 * maxIterationNumber. The setting is passed to the constructor, read and written through a getter
 * and setter, and copied from another group of the same class during an update.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.List;

/**
 * Defines a group of simple index extraction.
 */
@SuppressWarnings("WeakerAccess")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class DocIndexExtractorSimpleGroup extends DocIndexGroupedExtractor {

    /**
     * Stored as given, with no range check, so zero or negative values are kept unchanged.
     */
    private int maxIterationNumber;

    @JsonCreator
    public DocIndexExtractorSimpleGroup(@JsonProperty("id") String id,
                                        @JsonProperty("docIndexName") String docIndexName,
                                        @JsonProperty("isActivated") boolean isActivated,
                                        @JsonProperty("isMandatory") boolean isMandatory,
                                        @JsonProperty("docIndexType") DocIndexType docIndexType,
                                        @JsonProperty("isCaptured") boolean isCaptured,
                                        @JsonProperty("docIndexExtractors") List<SimpleDocIndexExtractor> pDocIndexExtractors,
                                        @JsonProperty("maxIterationNumbe") int maxIterationNumber) {
        // The type name is a fixed literal, so every instance reports
        // "DocIndexExtractorSimpleGroup" as its type, whatever the JSON held.
        super(id, docIndexName, isActivated, isMandatory, docIndexType, isCaptured, pDocIndexExtractors, "DocIndexExtractorSimpleGroup");
        this.maxIterationNumber = maxIterationNumber;
    }


    public int getMaxIterationNumber() {
        return maxIterationNumber;
    }

    public void setMaxIterationNumber(int maxIterationNumber) {
        this.maxIterationNumber = maxIterationNumber;
    }

    @Override
    public void updateFromOtherExtractor(DocIndexExtractor pOther) {
        // A null source or a source of any other class leaves this group untouched, including its
        // inherited fields, because the super call below is then skipped.
        if(pOther == null || !(pOther instanceof DocIndexExtractorSimpleGroup))
            return;

        DocIndexExtractorSimpleGroup other = (DocIndexExtractorSimpleGroup)pOther;
        // The iteration limit is copied first; the inherited merge then updates the common fields
        // and merges the member list by id.
        this.maxIterationNumber = other.maxIterationNumber;

        super.updateFromOtherExtractor(other);
    }
}
