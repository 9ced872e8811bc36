package com.drarotro.easycapture.core.template;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.drarotro.easycapture.core.business.document.builder.IDocIndexExtractor;

import java.util.List;

/**
 * A template seen through its extractors. The list is derived from the stored extractors, so it
 * is kept out of the JSON.
 */
public interface ITemplate {

    @JsonIgnore
    List<IDocIndexExtractor> getIExtractors();
}
