package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.Collections;

/**
 * Serialized with a "type" property naming the subtype.
 */
@SuppressWarnings("unused")
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class DMSFolder extends DMSItem {
    /**
     * Subtype name passed to DMSItem. It is not written as a separate property.
     */
    @JsonIgnore
    private static final String TYPE = "DMSFolder";

    /**
     * Constructeur d'un dossier DMS
     * @param pIDDMS identifiant du dossier dans le DMS
     * @param name Nom du dossier dans le DMS
     */
    public DMSFolder(String pIDDMS, String name) {
        super(TYPE, pIDDMS, name, Collections.emptyList());
    }
}
