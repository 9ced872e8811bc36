/*
 * Template bound to a third-party type: Jackson builds it from the stored fields, and it offers
 * the DocIndexExtractorImpl extractors, either all of them or only those of type KEYWORD.
 */
package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.part.AThirdPart;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ThirdPartTemplate extends GenericTemplate {

    private AThirdPart.THIRD_PART_TYPE thirdPartType;

    /**
     * Jackson builds instances through this constructor, with _id carrying the MongoDB document
     * id; if thirdPartType is absent from the stored document, the field is null.
     */
    @JsonCreator
    public ThirdPartTemplate(@JsonProperty("_id") String id,
                             @JsonProperty("extractors") List<DocIndexExtractor> extractors,
                             @JsonProperty("isDefault") boolean isDefault,
                             @JsonProperty("documentType") DocumentType documentType,
                             @JsonProperty("thirdPartType") AThirdPart.THIRD_PART_TYPE thirdPartType) {
        super(id, extractors, isDefault, documentType);
        this.thirdPartType = thirdPartType;
    }


    public AThirdPart.THIRD_PART_TYPE getThirdPartType() {
        return thirdPartType;
    }

    public void setThirdPartType(AThirdPart.THIRD_PART_TYPE thirdPartType) {
        this.thirdPartType = thirdPartType;
    }

    /**
     * Delegates to the inherited class filter, keeping only the extractors of this implementation
     * type.
     */
    public List<DocIndexExtractorImpl> getExtractorsImpl(){
        return getExtractorByClass(DocIndexExtractorImpl.class);
    }

    /**
     * Get a list of all keywords
     * @return a Keyword list, empty if no extractor
     */
    public List<DocIndexExtractorImpl> getKeywords() {
        // getExtractorsImpl is called twice, and each call builds its list again; a null result
        // gives an empty immutable list instead of null.
        if(getExtractorsImpl()!=null){
            return getExtractorsImpl().stream().filter(e -> e.getDocIndexType() == DocIndexType.KEYWORD).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }


}
