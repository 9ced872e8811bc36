/*
 * Index entry whose typed value is a java.util.Date. The inherited formatValue parses the detected
 * text with DateUtil.formatStringToDate and then rewrites the text with DateUtil.format. As a
 * result, the stored text ends up in the form DateUtil.format produces.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DateUtil;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.model.bean.DocIndexType;

import java.util.Date;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class DateIndexInfo extends IndexInfo<Date> {

    public DateIndexInfo(@JsonProperty(value = "id")String id,
                         @JsonProperty(value = "idUnit") int idUnit,
                         @JsonProperty(value = "name")String name,
                         @JsonProperty(value = "numPage")int numPage,
                         @JsonProperty(value = "marker")DetectionUnitSource marker,
                         @JsonProperty(value = "value")DetectionUnitSource value,
                         @JsonProperty(value = "docIndexType")DocIndexType docIndexType,
                         @JsonProperty(value = "source") IndexInfoSource pSource) {
        // Passes the fixed type name "DateIndexInfo" so that the "type" property leads Jackson
        // back to this class.
        super(id, idUnit, name, numPage, marker, value, docIndexType, pSource, "DateIndexInfo");
    }

    @Override
    protected Date transformFormattedValue(String value) {
        return DateUtil.formatStringToDate(value);
    }

    @Override
    protected String changeTextValue(Date date) {
        return DateUtil.format(date);
    }

    /**
     * Builds a new entry that shares the same marker and value objects, so a change to the clone's
     * detected text also shows in this entry.
     */
    @Override
    public IndexInfo<Date> cloneIndex() {
         return new DateIndexInfo(getId(), getIdUnit(), getName(),
                 getNumPage(), getMarker(), getValue(), getDocIndexType(), getSource());
    }
}
