package com.drarotro.easycapture.core.business.document.builder.transcoder;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * Read-only view of a transcoder.
 */
public interface IValueTranscoder {

    // A view built on each call: it is not a property, and a mapper must neither write nor read it.
    @JsonIgnore
    List<ITranscodValue> getITranscodValues();

    boolean getActivateEqualValuesIndexSection();
}
