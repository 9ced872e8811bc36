/*
 * Holds one DMS document type, its id and name, and the capture document type linked to it.
 * Jackson builds it from the properties idType, name and docType.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.template.DocumentType;

/**
 * A document type of the DMS, and the capture document type mapped to it (EMPTY until mapped).
 */
@SuppressWarnings("unused")
public class DMSType {
    private String idType;
    private String name;
    private DocumentType docType;

    /**
     * The class has no setter, so changing the linked type means building a new instance.
     */
    @JsonCreator
    public DMSType(@JsonProperty("idType") String idType,
                   @JsonProperty("name") String name,
                   @JsonProperty("docType") DocumentType docType) {
        this.idType = idType;
        this.name = name;
        this.docType = docType;
    }

    public String getIdType() {
        return idType;
    }

    public String getName() {
        return name;
    }

    public DocumentType getDocType() {
        return docType;
    }
}
