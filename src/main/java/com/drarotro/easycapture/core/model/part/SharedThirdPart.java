package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;

import java.util.List;

/**
 * Third party shared by another buyer, as kept on a document. The JSON creator passes every field
 * unchanged to AThirdPart.
 */
public class SharedThirdPart extends AThirdPart<ValueInfo> {

    @JsonCreator
    public SharedThirdPart(@JsonProperty("name") String name,
            @JsonProperty("corporateNumber") String corporateNumber,
            @JsonProperty("partType") THIRD_PART_TYPE partType,
            @JsonProperty("values") List<ValueInfo> values) {
        super(name, corporateNumber, partType, values);
    }
}
