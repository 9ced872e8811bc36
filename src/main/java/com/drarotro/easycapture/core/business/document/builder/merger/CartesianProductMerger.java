/*
 * Builds marker/value pairs for one page and gathers a pair stream into a DocIndexes bound to the
 * given extractor. extract pairs each marker with every value in marker-major order. With null or
 * empty markers each value gets a null key, and null values give an empty stream. Any two
 * instances compare equal, and getName and toString return the fixed constant.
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
public class CartesianProductMerger implements ElementsMerger {

    private static final String CARTESIAN_PRODUCT_MERGER = "CartesianProductMerger";

    private final String name;

    public CartesianProductMerger() {
        this.name = CARTESIAN_PRODUCT_MERGER;
    }

    /**
     * Private creator lets Jackson read the name property; the no-argument constructor sets the
     * constant instead.
     */
    @JsonCreator
    private CartesianProductMerger(@JsonProperty("name") String name) {
        this.name = name;
    }

    @Override
    public Stream<PairValue> extract(List<Value> markers, List<Value> values, int numPage) {

        if (values == null) {
            // Null values win over markers: no pairs even when markers exist.
            return new ArrayList<PairValue>().stream();
        }

        if (markers == null || markers.isEmpty()) {
            List<PairValue> result = new LinkedList<>();
            for (Value val : values) {
                result.add(PairValue.of(null, val, numPage));
            }
            return result.stream();
        }

        List<PairValue> result = new LinkedList<>();
        // Example: markers [m1, m2] and values [a, b, c] give 6 pairs, m1 with a, b, c, then m2
        // with a, b, c.
        for (Value marker : markers) {
            for (Value val : values) {
                result.add(PairValue.of(marker, val, numPage));
            }
        }
        return result.stream();
    }


    @Override
    public DocIndexes collect(Stream<PairValue> stream, DocIndexExtractorImpl docIndexExtractor) {
        // Drains the stream into a list first, so the stream is consumed and cannot be reused.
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
        return true;
    }

    @Override
    public int hashCode() {
        // A constant hash matches equals, which treats all instances as one.
        return 42;
    }

    @Override
    public String toString() {
        return CARTESIAN_PRODUCT_MERGER;
    }
}
