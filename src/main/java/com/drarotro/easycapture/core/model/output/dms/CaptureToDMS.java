package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.template.DocumentType;

/**
 * Links one capture index field of a document type to a metadata (id and name) of its DMS type.
 */
@SuppressWarnings("unused")
public class CaptureToDMS {
    private String idDMSMetadata;
    private String nameDMSMetadata;
    /**
     * Id of the capture index field (DocIndexExtractor id) whose value goes to this metadata.
     */
    private String idCaptureField;
    private DocIndexType type;
    private DocumentType docType;

    @JsonCreator
    public CaptureToDMS(@JsonProperty("idDMSMetadata") String idDMSMetadata,
                        @JsonProperty("nameDMSMetadata") String nameDMSMetadata,
                        @JsonProperty("type") DocIndexType type,
                        @JsonProperty("docType") DocumentType docType) {
        this.idDMSMetadata = idDMSMetadata;
        this.nameDMSMetadata = nameDMSMetadata;
        this.type = type;
        this.docType = docType;
    }

    public String getIdDMSMetadata() {
        return idDMSMetadata;
    }

    public String getNameDMSMetadata() {
        return nameDMSMetadata;
    }

    public String getIdCaptureField() {
        return idCaptureField;
    }

    public void setIdCaptureField(String idCaptureField) {
        this.idCaptureField = idCaptureField;
    }

    public DocIndexType getType() {
        return type;
    }

    public void setType(DocIndexType type) {
        this.type = type;
    }

    public DocumentType getDocType() {
        return docType;
    }
}
