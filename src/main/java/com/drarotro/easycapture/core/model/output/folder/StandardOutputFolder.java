/*
 * A standard output of folder type; the JSON creator reads only the whenUseOutput setting and
 * passes it on to StandardOutput.
 */
package com.drarotro.easycapture.core.model.output.folder;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.OutputType;
import com.drarotro.easycapture.core.model.output.StandardOutput;

/**
 * Standard output writing the documents to a folder.
 */
public class StandardOutputFolder extends StandardOutput {

    @JsonCreator
    public StandardOutputFolder(@JsonProperty("whenUseOutput") AppInformation.OUTPUT whenUseOutput) {
        // The type is never read from the JSON, so every instance of this class is a FOLDER
        // output.
        super(OutputType.FOLDER, whenUseOutput);
    }
}
