package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * An element of the DMS tree (document or folder), known by its DMS id.
 */
@SuppressWarnings("unused")
public abstract class DMSItem {
    /**
     * Subtype name given by the subclass. The subclasses write it through their own "type"
     * property, so it is not written here.
     */
    @JsonIgnore
    private final String type;

    private final String IDDMS;
    private String name;
    private final List<String> breadCrumb;

    protected DMSItem(String type, String IDDMS, String name, List<String> breadCrumb) {
        this.type = type;
        this.IDDMS = IDDMS;
        this.name = name;
        this.breadCrumb = breadCrumb;
    }

    /**
     * @return identifiant de l'element dans le DMS
     */
    @JsonProperty("IDDMS")
    public String getIDDMS() {
        return IDDMS;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return localisation de l'element dans l'arborescence du DMS
     */
    public List<String> getBreadCrumb() {
        return breadCrumb;
    }
}
