/*
 * Filters marker/value pairs so only values lying beside their marker box, in a row or column and
 * in an allowed direction, are kept. The kept pairs are then sorted with the comparator. The
 * geometry test goes to a SelectorInCross built in each constructor from errorInPx and
 * constraintSearch. All fields are final, so the selector always matches those two values. apply
 * drains the input stream into a list first, so filtering and sorting are eager and the returned
 * stream is over a fresh list.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementsProcessor;
import com.drarotro.easycapture.core.business.document.builder.sorter.DistanceOrdonner;
import com.drarotro.easycapture.core.business.document.builder.sorter.IOBComparator;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Keep "value" elements lying in line or in column with the marker box. </br>
 * The searched direction can be LEFT, RIGHT, BELLOW and/or UP.</br>
 * </br>
 * Error factor is in pixel. </br>
 * Pairs of a customized field or without marker area are always kept; the result is sorted with the ordonner.</br>
 * </br>
 * Example on JSON: </br>
 * {</br>
 * "name": "floor", </br>
 * "errorInPx": 20, </br>
 * "constraintSearch": 8 </br>
 * }
 * </br>
 * In this example, only "values" below the marker box, in its column ( + margin error of 20 pixels ), are kept.
 */

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class ElementsCrossingFilter implements ElementsProcessor {

    /**
     * Bit flags to OR into constraintSearch, e.g. SEARCH_LEFT | SEARCH_DOWN = 9; they match
     * SelectorInCross, which receives the mask unchanged.
     */
    public static final int SEARCH_LEFT = 1;
    public static final int SEARCH_RIGHT = 1 << 1;
    public static final int SEARCH_UP = 1 << 2;
    public static final int SEARCH_DOWN = 1 << 3;

    /**
     * Returned by getName and compared in equals.
     */
    public final String name;
    private final double errorInPx;
    private final int constraintSearch;
    /**
     * Left out of JSON because each constructor rebuilds it from errorInPx and constraintSearch.
     */
    @JsonIgnore
    private final SelectorInCross selector;
    private final IOBComparator<PairValue> ordonner;


    /**
     * Same as the JSON creator with no ordonner given.
     */
    public ElementsCrossingFilter(String name, double errorInPx, int constraintSearch) {
        this.name = name;
        this.errorInPx = errorInPx;
        this.constraintSearch = constraintSearch;
        this.selector = new SelectorInCross(errorInPx, constraintSearch);
        this.ordonner = DistanceOrdonner.getInstance();
    }

    /**
     * The ordonner comes from JSON and is used to sort every result; without one, the shared
     * DistanceOrdonner instance sorts.
     */
    @JsonCreator
    public ElementsCrossingFilter(@JsonProperty("name") String name,
                                  @JsonProperty("errorInPx") double errorInPx,
                                  @JsonProperty("constraintSearch") int constraintSearch,
                                  @JsonProperty("ordonner") IOBComparator<PairValue> ordonner
    ) {
        this.name = name;
        this.errorInPx = errorInPx;
        this.constraintSearch = constraintSearch;
        this.selector = new SelectorInCross(errorInPx, constraintSearch);
        this.ordonner = ordonner != null ? ordonner : DistanceOrdonner.getInstance();
    }


    @Override
    public Stream<PairValue> apply(Stream<PairValue> stream, boolean customizedField) {
        List<PairValue> result = new LinkedList<>();
        List<PairValue> streamList = stream.collect(Collectors.toList());
        for (PairValue value : streamList) {
            // A customized field keeps every pair unfiltered, and so does a pair whose key or key
            // rectangle is null; these pairs are still sorted below.
            if (customizedField || (value.getKey() == null) || (value.getKey().rectangle == null)) {
                result.add(value);
                continue;
            }

            Rectangle markerArea = value.getKey().rectangle;
            // A null value rectangle makes the selector return false, so the pair is dropped.
            Rectangle valueArea = value.getValue().rectangle;

            boolean selected = selector.isValueSelected(markerArea, valueArea);
            if (selected) {
                result.add(value);
            }
        }
        // Stream sorting is stable here, so pairs the ordonner ranks equal keep their input order.
        List<PairValue> sortedResult = result.stream().sorted(ordonner).collect(Collectors.toList());
        return sortedResult.stream();
    }

    @Override
    public String getName() {
        return name;
    }

    public double getErrorInPx() {
        return errorInPx;
    }

    public int getConstraintSearch() {
        return constraintSearch;
    }

    public IOBComparator<PairValue> getOrdonner() {
        return ordonner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so a subclass instance is never equal.
        if (o == null || getClass() != o.getClass()) return false;

        ElementsCrossingFilter that = (ElementsCrossingFilter) o;

        if (constraintSearch != that.constraintSearch) return false;
        if (Double.compare(that.errorInPx, errorInPx) != 0) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (ordonner != null ? !ordonner.equals(that.ordonner) : that.ordonner != null) return false;
        // The selector check agrees with the errorInPx and constraintSearch checks, since it is
        // built from them.
        if (selector != null ? !selector.equals(that.selector) : that.selector != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = name != null ? name.hashCode() : 0;
        temp = Double.doubleToLongBits(errorInPx);
        // Folds the 64 bits of the double into an int, as Double.hashCode does.
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + constraintSearch;
        result = 31 * result + (selector != null ? selector.hashCode() : 0);
        result = 31 * result + (ordonner != null ? ordonner.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The selector is left out, as its settings are already printed.
        final StringBuilder sb = new StringBuilder();
        sb.append("ElementsCrossingFilter{");
        sb.append("name='").append(name).append('\'');
        sb.append(", errorInPx=").append(errorInPx);
        sb.append(", constraintSearch=").append(constraintSearch);
        sb.append(", ordonner=").append(ordonner);
        sb.append('}');
        return sb.toString();
    }
}
