/*
 * Orders key/value pairs so that those whose key rectangle lies closest to its value rectangle
 * come first. One shared, stateless instance serves direct callers and Jackson alike.
 */
package com.drarotro.easycapture.core.business.document.builder.sorter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementsProcessor;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;

import java.util.stream.Stream;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class DistanceOrdonner implements ElementsProcessor, IOBComparator<PairValue> {

    /**
     * Create an unique instance of this class
     * We do not need to have several instance, this is unusefull
     */
    private static DistanceOrdonner instance = new DistanceOrdonner();

    private DistanceOrdonner() {
    }


    public static DistanceOrdonner getInstance() {
        return instance;
    }

    @JsonCreator
    private static DistanceOrdonner getInstanceForJackson(){
        // Jackson deserialization resolves to the shared instance rather than building a new one.
        return getInstance();
    }


    @Override
    public Stream<PairValue> apply(Stream<PairValue> stream, boolean customizedField) {
        // The customizedField flag is ignored; ordering comes only from compare below.
        return stream.sorted(this);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int compare(PairValue o1, PairValue o2) {
        // Pairs with a key sort before pairs without one, and pairs with a key rectangle sort
        // before those without; when both lack the same thing, the result is 0.
        if(o1.equals(o2)) {
            return 0;

        } else if( o1.getKey()!=null && o2.getKey() == null ) {
            return -1;

        } else if( o1.getKey()==null && o2.getKey() != null ) {
            return  1;

        } else if( o1.getKey()== null && o2.getKey()==null) {
           return 0;

        } else if ( o1.getKey().rectangle!= null && o2.getKey().rectangle != null) {

            Double distanceO1 = PhysicalUtils.distance(o1.getValue().rectangle, o1.getKey().rectangle);
            Double distanceO2 = PhysicalUtils.distance(o2.getValue().rectangle, o2.getKey().rectangle);

            // Distances are truncated to int before subtracting. For example, 12.7 against 12.2
            // gives 12 - 12 = 0, so they count as equal, while 5.9 against 3.1 gives 5 - 3 = 2 and
            // puts o1 after o2.
            return distanceO1.intValue() - distanceO2.intValue();

        }  else if(o1.getKey().rectangle != null && o2.getKey().rectangle == null) {
            return -1;

        } else  {
            return o2.getKey().rectangle != null ? 1 : 0;
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Every instance is equal to any other of this class, which matches the constant hash code
        // below.
        return o != null && getClass() == o.getClass();
    }

    @Override
    public int hashCode() {
        return 42;
    }

    @Override
    public String toString() {
        return "DistanceOrdonner";
    }
}
