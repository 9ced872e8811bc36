/*
 * Groups the IndexInfo entries that make up one article line and keeps every child's unit number
 * equal to the line's own. Setting the list or the unit pushes the line's idUnit down to each
 * child, and addIndexInfo does the same for a single entry. The average vertical position, the
 * average gap and the count of value boxes aligned with their markers are computed on first access
 * and then cached in fields, so later reads return the stored figures.
 */
package com.drarotro.easycapture.core.business.flatDetections.index;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.physical.RectangleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
public class ArticleLineInfo extends AIndexInfo {

    // Sentinel marking a cached average as not yet computed
    private static final double INITIAL_VALUE = -42;

    private List<IndexInfo> indexInfos;

    /**
     * Cached by getAverageVerticalPosition and left at INITIAL_VALUE until the first read.
     */
    private double averageVerticalPosition = INITIAL_VALUE;

    private double averageGap = INITIAL_VALUE;

    /**
     * -1 means not yet counted; getNbAlignedValueWithMarker replaces it with a count of zero or
     * more.
     */
    private int nbAlignedValueWithMarker = -1;

    @JsonCreator
    public ArticleLineInfo(@JsonProperty(value = "id") String id,
                           @JsonProperty(value = "idUnit") int idUnit,
                           @JsonProperty(value = "name") String name,
                           @JsonProperty(value = "numPage") int numPage,
                           @JsonProperty(value = "docIndexType") DocIndexType docIndexType,
                           @JsonProperty(value = "indexInfos") List<IndexInfo> pIndexInfos) {
        // The type name is fixed here so that Jackson writes the ArticleLineInfo discriminator.
        super(id, idUnit, name, numPage, docIndexType, "ArticleLineInfo");
        // Goes through the setter so the children take this line's idUnit from the start.
        setIndexInfos(pIndexInfos);
    }

    public List<IndexInfo> getIndexInfos() {
        return indexInfos;
    }

    public void setIndexInfos(List<IndexInfo> indexInfos) {
        this.indexInfos = indexInfos;
        resetIndexIDUnit();
    }

    /**
     * Copies this line's idUnit onto every child, replacing whatever unit they were built with.
     */
    private void resetIndexIDUnit() {
        if (indexInfos != null)
            indexInfos
                    .forEach(i -> i.setIdUnit(getIdUnit()));
    }

    /**
     * Overridden so that a unit change on the line reaches all existing children.
     */
    @Override
    public void setIdUnit(int idUnit) {
        super.setIdUnit(idUnit);
        resetIndexIDUnit();
    }

    @Override
    public void formatIndex() {
        if (indexInfos != null)
            indexInfos.forEach(IndexInfo::formatIndex);
    }

    /**
     * Linear scan that returns the first child whose id equals the argument, or null when none
     * matches or either side is absent.
     */
    public IndexInfo getIndexInfoByID(String id) {
        if (indexInfos != null && id != null) {
            for (IndexInfo info : indexInfos) {
                if (info.getId().equals(id))
                    return info;
            }
        }
        return null;
    }

    /**
     * Mean of the vertical centres of the non-empty children; for example, centres at 100 and 120
     * give 110. Returns -1 when no child qualifies.
     */
    @JsonIgnore
    private double indexInfoVerticalAveragePosition() {
        List<IndexInfo> filtredIndexInfos = getNonEmptyIndexInfoValue();
        if (!filtredIndexInfos.isEmpty())
            return filtredIndexInfos
                    .stream()
                    .mapToDouble(i -> i.getValue().getRectangle().getCenter().getY())
                    .sum()/filtredIndexInfos.size();
        return -1;
    }

    /**
     * Mean absolute distance of each centre from the cached average: with centres 100 and 120 and
     * an average of 110, the gap is (10+10)/2 = 5. Returns -1 when the average is not positive or
     * no child qualifies.
     */
    @JsonIgnore
    private double indexInfoAverageGap() {
        if (getAverageVerticalPosition() > 0) {
            List<IndexInfo> filtredIndexInfos = getNonEmptyIndexInfoValue();
            if (!filtredIndexInfos.isEmpty())
                return filtredIndexInfos.stream()
                        .mapToDouble(i -> i.getValue().getRectangle().getCenter().getY())
                        .map(i -> Math.abs(i - getAverageVerticalPosition()))
                        .sum()/filtredIndexInfos.size();
        }
        return -1;
    }

    /**
     * Keeps only children whose value has a rectangle and non-empty text, so the averages never
     * touch a missing box; returns a fresh empty list when there are no children.
     */
    @JsonIgnore
    private List<IndexInfo> getNonEmptyIndexInfoValue() {
        if (indexInfos != null)
            return indexInfos.stream()
                    .filter(
                            i -> i.getValue() != null
                                    && i.getValue().getRectangle() != null
                                    && i.getValue().getText() != null
                                    && !i.getValue().getText().isEmpty())
                    .collect(Collectors.toList());
        else return new ArrayList<>();
    }

    @JsonIgnore
    public double getAverageVerticalPosition() {
        // The comparison with INITIAL_VALUE uses a 0.1 tolerance, so any computed result,
        // including -1, is stored once and returned on later calls without being recomputed.
        if (DataUtil.almostEqual(averageVerticalPosition, INITIAL_VALUE, 0.1))
            averageVerticalPosition = indexInfoVerticalAveragePosition();
        return averageVerticalPosition;
    }

    @JsonIgnore
    public double getAverageGap() {
        if (DataUtil.almostEqual(averageGap, INITIAL_VALUE, 0.1))
            averageGap = indexInfoAverageGap();
        return averageGap;
    }

    @JsonIgnore
    public int getNbAlignedValueWithMarker() {
        // Counted only once: a child counts when it has both a marker and a value and
        // RectangleUtils treats their rectangles as almost aligned.
        if (nbAlignedValueWithMarker < 0) {
            nbAlignedValueWithMarker = 0;
            if (indexInfos == null)
                return nbAlignedValueWithMarker;
            for (IndexInfo idx : indexInfos) {
                if (idx.getMarker() != null && idx.getValue() != null)
                    if (RectangleUtils.isAlmostAligned(idx.getMarker().getRectangle(), idx.getValue().getRectangle()))
                        nbAlignedValueWithMarker++;
            }
        }
        return nbAlignedValueWithMarker;
    }

    /**
     * Null entries are ignored; the list is created on the first add, and the entry takes this
     * line's idUnit before it is appended.
     */
    public void addIndexInfo(IndexInfo indexInfo) {
        if (indexInfo != null) {
            if (indexInfos == null)
                indexInfos = new ArrayList<>();
            indexInfo.setIdUnit(getIdUnit());
            indexInfos.add(indexInfo);
        }
    }

    /**
     * Unlike formatIndex, this runs each child's formatValue, which parses the text into its typed
     * value and rewrites the text from that value.
     */
    public void formatIndexInfo() {
        if (indexInfos != null)
            indexInfos.forEach(IndexInfo::formatValue);
    }
}
