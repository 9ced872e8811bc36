/*
 * Index entry whose typed value is the detected text with leading and trailing whitespace removed;
 * because formatValue writes the result back, the stored text is trimmed as well.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class VarcharIndexInfo extends IndexInfo<String> {

    public VarcharIndexInfo(@JsonProperty(value = "id")String id,
                            @JsonProperty(value = "idUnit") int idUnit,
                            @JsonProperty(value = "name")String name,
                            @JsonProperty(value = "numPage")int numPage,
                            @JsonProperty(value = "marker")DetectionUnitSource marker,
                            @JsonProperty(value = "value")DetectionUnitSource value,
                            @JsonProperty(value = "docIndexType")DocIndexType docIndexType,
                            @JsonProperty(value = "source") IndexInfoSource pSource) {
        super(id, idUnit, name, numPage, marker, value, docIndexType, pSource, "VarcharIndexInfo");
    }

    @Override
    protected String transformFormattedValue(String value) {
        // IndexInfo.formatValue only passes non-null text, so the empty-string branch serves
        // direct calls; for example, "  ABC " becomes "ABC".
        if (value!=null) {
            return value.trim();
        } else {
            return "";
        }
    }

    /**
     * The copy shares its marker and value objects with this entry.
     */
    @Override
    public IndexInfo<String> cloneIndex() {
        return new VarcharIndexInfo(getId(), getIdUnit(), getName(), getNumPage(), getMarker(), getValue(), getDocIndexType(), getSource());
    }
}
