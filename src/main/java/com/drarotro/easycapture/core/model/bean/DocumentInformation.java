package com.drarotro.easycapture.core.model.bean;

import java.util.Map;

/**
 * Flat view of a document bean, built from DocumentBean.toMap.
 */
public class DocumentInformation {

    private final Map<String, Object> information;

    public DocumentInformation(Map<String, Object> information) {
        this.information = information;
    }

    public Map<String, Object> getInformation() {
        return information;
    }
}
