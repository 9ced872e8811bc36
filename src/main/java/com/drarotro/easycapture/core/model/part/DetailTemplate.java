/*
 * Ties a document to a template by its id and parentID, plus an optional OverrideTemplate holding
 * per-document index overrides. updateOverride creates the override lazily, delegates the change
 * to it, and removes it again once it holds nothing. The boolean it returns tells the caller
 * whether to save.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideDocIndexExtractor;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.override.OverrideTemplate;

@SuppressWarnings({"WeakerAccess", "unused"})
public class DetailTemplate {

    private String id;
    private String parentID;
    private OverrideTemplate overrideTemplate;

    @JsonCreator
    public DetailTemplate(@JsonProperty("id") String id,
                          @JsonProperty("parentID") String parentID,
                          @JsonProperty("overrideTemplate") OverrideTemplate overrideTemplate) {
        this.id = id;
        this.parentID = parentID;
        this.overrideTemplate = overrideTemplate;
    }

    // Copies only the two ids. A null template leaves every field null, and overrideTemplate
    // always starts null here.
    public DetailTemplate(Template template) {
        if (template != null) {
            this.id = template.getId();
            this.parentID = template.getParentID();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public OverrideTemplate getOverrideTemplate() {
        return overrideTemplate;
    }

    public void setOverrideTemplate(OverrideTemplate overrideTemplate) {
        this.overrideTemplate = overrideTemplate;
    }


    // Returns false with no change when there is neither an override nor an extractor. If the
    // override is empty after delegation it is cleared and true is returned, even when it was
    // created by this same call. Otherwise the delegate's result decides.
    public boolean updateOverride(String id, OverrideDocIndexExtractor overrideIndexExtractor) {
        if (overrideTemplate == null && overrideIndexExtractor == null) {
            //Rien a update
            return false;
        }
        //Sinon, on a une overrideTemplate ou on va en creer une
        if (overrideTemplate == null) {
            overrideTemplate = new OverrideTemplate();
        }
        boolean needSave = overrideTemplate.updateOverride(id, overrideIndexExtractor);
        if (overrideTemplate.isEmpty()) {
            //L'ovveride ne contient plus aucune modification, on peut donc supprimer leur presence
            overrideTemplate = null;
            return true;
        }
        return needSave;
    }

}
