/*
 * Builds marker/value pairs for one page as a marker-major cartesian product: each marker with
 * every value, a null key per value when markers are null or empty, and nothing when values are
 * null. collect still gathers the stream into a DocIndexes bound to the extractor. Any two
 * instances compare equal.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.ElementsMerger;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Create cartesian product of each marker with values per page</br>
 * Example:
 * markers     = [1.1 , 1.2]</br>
 * values      = [2.1 , 2.2]</br>
 * return      = [[1.1,2.1] , [1.1,2.2]  , [1.2,2.1] , [1.2,2.2] ] </br>
 * </br>
 * Without markers, each value is paired with a null marker.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class CartesianProductNoCollect implements ElementsMerger {

    /**
     * Holds "CartesianProductMerger", so getName and toString report the same text as the
     * CartesianProductMerger class.
     */
    private static final String CARTESIAN_PRODUCT_MERGER = "CartesianProductMerger";

    private final String name;

    public CartesianProductNoCollect() {
        this.name = CARTESIAN_PRODUCT_MERGER;
    }

    /**
     * Jackson sets name from JSON here; the public constructor uses the constant.
     */
    @JsonCreator
    private CartesianProductNoCollect(@JsonProperty("name") String name) {
        this.name = name;
    }

    @Override
    public Stream<PairValue> extract(List<Value> markers, List<Value> values, int numPage) {

        if (values == null) {
            return new ArrayList<PairValue>().stream();
        }

        // Example: no markers and values [a, b] give (null, a) and (null, b) on page numPage.
        if (markers == null || markers.isEmpty()) {
            List<PairValue> result = new LinkedList<>();
            for (Value val : values) {
                result.add(PairValue.of(null, val, numPage));
            }
            return result.stream();
        }

        List<PairValue> result = new LinkedList<>();
        // Example: 2 markers and 3 values give 6 pairs, all values for the first marker before the
        // second.
        for (Value marker : markers) {
            for (Value val : values) {
                result.add(PairValue.of(marker, val, numPage));
            }
        }
        return result.stream();
    }


    @Override
    public DocIndexes collect(Stream<PairValue> stream, DocIndexExtractorImpl docIndexExtractor) {
        // Collecting consumes the stream; a second call on the same stream would fail.
        return new DocIndexes(stream.collect(Collectors.toList()), docIndexExtractor);
    }

    @Override
    public String getName() {
        return CARTESIAN_PRODUCT_MERGER;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Any object of this exact class is equal, matching the constant hash code.
        return true;
    }

    @Override
    public int hashCode() {
        return 42;
    }

    @Override
    public String toString() {
        return CARTESIAN_PRODUCT_MERGER;
    }
}
