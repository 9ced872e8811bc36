/*
 * Template holding the index extractors for the buyer of a document. It adds no state or behaviour
 * to GenericTemplate; it only supplies a Jackson creator so stored JSON can be turned back into
 * this concrete type.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;

import java.util.List;

/**
 * Buyer template are containing indexes extractors for the buyer of the document
 */
public class BuyerTemplate extends GenericTemplate{

    /**
     * The property names map stored fields to the constructor, with "_id" becoming the template
     * ID.
     */
    @JsonCreator
    public BuyerTemplate(@JsonProperty("_id") String id,
                         @JsonProperty("extractors") List<DocIndexExtractor> extractors,
                         @JsonProperty("isDefault") boolean isDefault,
                         @JsonProperty("documentType") DocumentType documentType) {
        super(id, extractors, isDefault, documentType);
    }
}
