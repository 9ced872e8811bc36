/*
 * Builds the pairs of one page in two runs: every value with a null key first, then each marker
 * with every value. It also gathers a pair stream into a DocIndexes bound to the extractor. The
 * null-key pairs are added whatever the markers are, so every value appears once with no key
 * whenever values is not null. Any two instances compare equal; getName and toString return the
 * public constant.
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
 * Pair each value with a null marker, then create cartesian product of each marker with values per page</br>
 * Example:
 * markers     = [1.1 , 1.2]</br>
 * values      = [2.1 , 2.2]</br>
 * return      = [[null,2.1] , [null,2.2] , [1.1,2.1] , [1.1,2.2] , [1.2,2.1] , [1.2,2.2] ] </br>
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class CartesianProductMergerWithNull implements ElementsMerger {

    /**
     * Returned by getName and toString, whatever name JSON supplied.
     */
    public static final String CARTESIAN_PRODUCT_MERGER = "CartesianProductMergerWithNull";

    private final String name;

    public CartesianProductMergerWithNull() {
        this.name = CARTESIAN_PRODUCT_MERGER;
    }

    @JsonCreator
    private CartesianProductMergerWithNull(@JsonProperty("name") String name) {
        this.name = name;
    }

    @Override
    public Stream<PairValue> extract(List<Value> markers, List<Value> values, int numPage) {

        if (values == null) {
            // Null values give an empty stream even when markers exist.
            return new ArrayList<PairValue>().stream();
        }
        List<PairValue> result = new LinkedList<>();
        for (Value val : values) {
            result.add(PairValue.of(null, val, numPage));
        }
        // Null or empty markers leave only the null-key pairs. Example: 2 markers and 2 values
        // give 2 + 4 = 6 pairs.
        if (markers == null) {
            return result.stream();
        }
        // Marker pairs follow the null-key pairs in marker-major order, with values in list order
        // each time.
        for (Value marker : markers) {
            for (Value val : values) {
                result.add(PairValue.of(marker, val, numPage));
            }
        }
        return result.stream();
    }


    @Override
    public DocIndexes collect(Stream<PairValue> stream, DocIndexExtractorImpl docIndexExtractor) {
        // Consumes the stream by collecting it into a list before building DocIndexes.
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
        // Equality ignores name, so all instances are equal and share hash code 42.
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
