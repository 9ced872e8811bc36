/*
 * Standard output whose type is always OutputType.DMS; Jackson builds it from the whenUseOutput
 * property alone.
 */
package com.drarotro.easycapture.core.model.output.dms;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.StandardOutput;

/**
 * Standard output sending the documents to the DMS.
 */
public class StandardOutputDMS extends StandardOutput {

    @JsonCreator
    public StandardOutputDMS(@JsonProperty("whenUseOutput") AppInformation.OUTPUT whenUseOutput) {
        // The output type is fixed here and never read from JSON.
        super(OutputType.DMS, whenUseOutput);
    }
}
