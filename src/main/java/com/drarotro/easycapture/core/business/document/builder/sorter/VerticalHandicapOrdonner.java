/*
 * Orders key/value pairs by the distance between the key and value rectangles, scaled up by a
 * penalty that grows with the sine of the angle between them. The penalty weight is fixed at
 * construction, usually from the "vhandicap" JSON property, and equality and hashing depend only
 * on it. Missing keys and key rectangles sort exactly as in the plain distance ordering.
 */
package com.drarotro.easycapture.core.business.document.builder.sorter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementsProcessor;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.physical.PhysicalUtils;

import java.util.stream.Stream;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")
public class VerticalHandicapOrdonner implements ElementsProcessor, IOBComparator<PairValue> {

    /**
     * Weight of the angle penalty; with 0, the ordering reduces to plain truncated distance.
     */
    private final double vhandicap;

    @JsonCreator
    public VerticalHandicapOrdonner(
            @JsonProperty("vhandicap") double vhandicap ) {
        this.vhandicap = vhandicap;
    }

    public double getVhandicap() {
        return vhandicap;
    }


    @Override
    public Stream<PairValue> apply(Stream<PairValue> stream, boolean customizedField) {
        // customizedField is ignored; the stream is ordered only by compare.
        return stream.sorted(this);
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public int compare(PairValue o1, PairValue o2) {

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
            Double angle01 = PhysicalUtils.angle(o1.getValue().rectangle, o1.getKey().rectangle);
            Double distHand01 = distanceO1 * factorOf(angle01);

            Double distanceO2 = PhysicalUtils.distance(o2.getValue().rectangle, o2.getKey().rectangle);
            Double angle02 = PhysicalUtils.angle(o2.getValue().rectangle, o2.getKey().rectangle);
            Double distHand02 = distanceO2 * factorOf(angle02);

            // Each weighted distance is truncated to int before subtracting, so 20.9 and 20.1
            // compare as equal.
            return distHand01.intValue() - distHand02.intValue();

        }  else if(o1.getKey().rectangle != null && o2.getKey().rectangle == null) {
            return -1;

        } else  {
            return o2.getKey().rectangle != null ? 1 : 0;
        }
    }

    /**
     * Returns 1 + |sin(angle)| * vhandicap, with the angle taken in radians as Math.sin expects.
     * With vhandicap 1, an angle of 0 leaves a distance unchanged, while π/2 gives factor 2. A
     * distance of 10 at π/2 then weighs 20 and sorts after a distance of 15 at angle 0.
     */
    private double factorOf(Double angle01) {
        return 1 + Math.abs(Math.sin(angle01)) * vhandicap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VerticalHandicapOrdonner that = (VerticalHandicapOrdonner) o;
        // Double.compare makes two NaN weights equal and keeps 0.0 apart from -0.0, which is
        // consistent with hashCode.
        return Double.compare(that.vhandicap, vhandicap) == 0;
    }

    @Override
    public int hashCode() {
        long temp = Double.doubleToLongBits(vhandicap);
        // This folds the 64 bits into 32 the same way Double.hashCode does, so equal weights hash
        // equally.
        return (int) (temp ^ (temp >>> 32));
    }

    @Override
    public String toString() {
        return "VerticalHandicapOrdonner{" +
                "vhandicap=" + vhandicap +
                '}';
    }
}
