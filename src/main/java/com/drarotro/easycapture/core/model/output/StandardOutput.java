/*
 * Abstract base for output configurations, read and written polymorphically by Jackson. The "type"
 * JSON property names the concrete subclass, StandardOutputDMS or StandardOutputFolder. The base
 * itself holds only the output kind and the AppInformation.OUTPUT value for when the output
 * applies.
 */
package com.drarotro.easycapture.core.model.output;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.dms.StandardOutputDMS;
import com.drarotro.easycapture.core.model.output.folder.StandardOutputFolder;

/**
 * Jackson writes the subclass name into "type" and reads it back from there. Stored JSON therefore
 * depends on the names below, and renaming one breaks reading earlier data.
 */
@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
@JsonSubTypes({
        @JsonSubTypes.Type(value = StandardOutputDMS.class, name = "StandardOutputDMS"),
        @JsonSubTypes.Type(value = StandardOutputFolder.class, name = "StandardOutputFolder")})
@SuppressWarnings("unused")
public abstract class StandardOutput {
    // This field is independent of the "type" discriminator, and the constructor takes it as
    // given.
    private OutputType outputType;

    private AppInformation.OUTPUT whenUseOutput;

    // Reached through the subclasses' constructors.
    @JsonCreator
    public StandardOutput(@JsonProperty("outputType") OutputType outputType,
                          @JsonProperty("whenUseOutput") AppInformation.OUTPUT whenUseOutput) {
        this.outputType = outputType;
        this.whenUseOutput = whenUseOutput;
    }

    public OutputType getOutputType() {
        return outputType;
    }

    public void setOutputType(OutputType outputType) {
        this.outputType = outputType;
    }

    public AppInformation.OUTPUT getWhenUseOutput() {
        return whenUseOutput;
    }

    public void setWhenUseOutput(AppInformation.OUTPUT whenUseOutput) {
        this.whenUseOutput = whenUseOutput;
    }
}
