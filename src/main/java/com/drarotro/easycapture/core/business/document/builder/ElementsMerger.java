/*
 * Contract for strategies that pair key values with value values on a page and then gather those
 * pairs into document indexes for a given extractor. extract produces a stream of pairs and
 * collect consumes it, so they are called in that order. Jackson picks the class from the "type"
 * property among four registered names.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMerger;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMergerWithNull;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductNoCollect;
import com.drarotro.easycapture.core.business.document.builder.merger.OnlyValueElementsMerger;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;

import java.util.List;
import java.util.stream.Stream;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
@JsonSubTypes({
@JsonSubTypes.Type(value = CartesianProductMerger.class, name = "CartesianProductMerger"),
@JsonSubTypes.Type(value = CartesianProductMergerWithNull.class, name = "CartesianProductMergerWithNull"),
@JsonSubTypes.Type(value = CartesianProductNoCollect.class, name = "CartesianProductNoCollect"),
@JsonSubTypes.Type(value = OnlyValueElementsMerger.class, name = "OnlyValueElementsMerger"),
})
public interface ElementsMerger{
    String getName();

    // The result is a Java stream, which can be consumed only once, so it has to reach collect
    // unread.
    Stream<PairValue> extract(List<Value> keys, List<Value> values, int numPage);

    // The parent extractor is passed in so the collected indexes can be tied to it.
    DocIndexes collect(Stream<PairValue> pairs, DocIndexExtractorImpl parent);

    boolean equals(Object obj);

    int hashCode();
}
