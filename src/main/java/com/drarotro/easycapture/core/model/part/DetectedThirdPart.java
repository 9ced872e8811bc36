/*
 * A third party whose values are DetectedValueInfo. Jackson builds it from the same four
 * properties AThirdPart takes, and all cleaning and merging behaviour comes from AThirdPart.
 */
package com.drarotro.easycapture.core.model.part;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;

import java.util.List;

public class DetectedThirdPart extends AThirdPart<DetectedValueInfo> {

    /**
     * Object to store information concerning TiersFourniseur
     */
    @JsonCreator
    public DetectedThirdPart(@JsonProperty("name") String name,
            @JsonProperty("corporateNumber") String corporateNumber,
            @JsonProperty("partType") THIRD_PART_TYPE partType,
            @JsonProperty("values") List<DetectedValueInfo> values) {
        super(name, corporateNumber, partType, values);
    }


}
