/*
 * Turns the values of one page into pairs with a null key, ignoring the markers argument entirely.
 * It also gathers a pair stream into a DocIndexes bound to the extractor. Null values give an
 * empty stream. Any two instances compare equal, and getName and toString always return the
 * constant.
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
 * Pass only the values of document, ignore MARKERS </br>
 * Example:
 * markers     = [1.1]</br>
 * values      = [1.2 , 2.2]</br>
 * return /p   = [[1.2] , [2.2] ] </br>
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class OnlyValueElementsMerger implements ElementsMerger {

    public static final String ONLY_VALUE_ELEMENTS_MERGER = "OnlyValueElementsMerger";
    private final String name;


    public OnlyValueElementsMerger() {
        this.name = ONLY_VALUE_ELEMENTS_MERGER;
    }

    @JsonCreator
    public OnlyValueElementsMerger(@JsonProperty("name") String pName) {
        this.name = pName;
    }

    @Override
    public Stream<PairValue> extract(List<Value> markers, List<Value> values, int numPage) {

        if (values == null) {
            return new ArrayList<PairValue>().stream();
        }
        List<PairValue> result = new LinkedList<>();
        // Example: markers [m] and values [a, b] on page 3 give (null, a, 3) and (null, b, 3).
        for (Value val : values) {
            result.add(PairValue.of(null, val, numPage));
        }
        return result.stream();
    }


    @Override
    public DocIndexes collect(Stream<PairValue> stream, DocIndexExtractorImpl docIndexExtractor) {
        // The whole stream is collected into a list before DocIndexes is built.
        return new DocIndexes(stream.collect(Collectors.toList()), docIndexExtractor);
    }


    @Override
    public String getName() {
        return ONLY_VALUE_ELEMENTS_MERGER;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Name is not compared, so the constant hash code stays consistent.
        return true;
    }

    @Override
    public int hashCode() {
        return 42;
    }

    @Override
    public String toString() {
        return ONLY_VALUE_ELEMENTS_MERGER;
    }
}
