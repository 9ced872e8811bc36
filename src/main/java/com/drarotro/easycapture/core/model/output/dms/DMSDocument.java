package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;
import java.util.List;

/**
 * Serialized with a "type" property naming the subtype.
 */
@SuppressWarnings("unused")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class DMSDocument extends DMSItem {
    /**
     * Subtype name passed to DMSItem. It is not written as a separate property.
     */
    @JsonIgnore
    private static final String TYPE = "DMSDocument";

    /**
     * Constructeur permettant la cree un document DMS reprenant toutes les informations spcecifiques au DMS
     * @param pIDDMS identifiant du document dans le DMS
     * @param name Nom du document dans le DMS
     * @param breadCrumb localisation du document dans l'arboresence du DMS
     */
    @JsonCreator
    public DMSDocument(@JsonProperty("IDDMS") String pIDDMS, @JsonProperty("name") String name, @JsonProperty("breadCrumb") List<String> breadCrumb) {
        super(TYPE, pIDDMS, name, breadCrumb);
    }

    /**
     * Constructeur permettant la cree un document DMS NE reprenant PAS toutes les informations spcecifiques au DMS
     * @param pIDDMS identifiant du document dans le DMS
     * @param name Nom du document dans le DMS
     */
    public DMSDocument(String pIDDMS, String name) {
        // The breadcrumb is an immutable empty list, so adding to it throws.
        super(TYPE, pIDDMS, name, Collections.emptyList());
    }
}
