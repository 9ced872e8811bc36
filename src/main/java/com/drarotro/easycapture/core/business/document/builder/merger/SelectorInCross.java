/*
 * Decides whether a value box sits beside a marker box. The value's centre must fall inside the
 * marker's row or column band, widened by errorInPx on each side, and lie on the matching side of
 * the marker; that direction's bit must also be set in constraintSearch. It keeps only these two
 * settings, so one instance serves any number of rectangle pairs.
 */
package com.drarotro.easycapture.core.business.document.builder.merger;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.drarotro.easycapture.core.model.physical.Point;
import com.drarotro.easycapture.core.model.physical.Rectangle;

public class SelectorInCross {

    public static final int SEARCH_LEFT = 1;
    public static final int SEARCH_RIGHT = 1 << 1;
    public static final int SEARCH_UP = 1 << 2;
    public static final int SEARCH_DOWN = 1 << 3;

    private final double errorInPx;
    private int constraintSearch = SEARCH_LEFT | SEARCH_RIGHT | SEARCH_UP | SEARCH_DOWN;

    @JsonCreator
    public SelectorInCross(@JsonProperty("errorInPx") double errorInPx, @JsonProperty("constraintSearch")int constraintSearch) {
        this.errorInPx = errorInPx;
        this.constraintSearch = constraintSearch;
    }

    public boolean isValueSelected(Rectangle markerArea, Rectangle valueArea) {
        // Either box missing means not selected.
        if ((markerArea == null) || (valueArea == null)) {
            return false;
        }

        Point startBound = markerArea.getCorner1();
        Point endBound = markerArea.getCorner2();
        Point valueCenter = valueArea.getCenter();

        // Bounds are strict, taking corner1 as the low edge and corner2 as the high one: marker x
        // from 100 to 200 with errorInPx 20 accepts centre x strictly between 80 and 220.
        boolean isInCol = (endBound.getX() + errorInPx > valueCenter.getX() && startBound.getX() - errorInPx < valueCenter.getX());
        boolean isInLine = (endBound.getY() + errorInPx > valueCenter.getY() && startBound.getY() - errorInPx < valueCenter.getY());
        boolean isRight = startBound.isRight(valueCenter);
        boolean isLeft = endBound.isLeft(valueCenter);
        boolean isUp = endBound.isAbove(valueCenter);
        boolean isDown = startBound.isBellow(valueCenter);


        // Rows pair with left and right, columns with up and down; one matching direction is
        // enough.
        return (isInLine && isLeft && constraintActived(SEARCH_LEFT))
                || (isInLine && isRight && constraintActived(SEARCH_RIGHT))
                || (isInCol && isDown && constraintActived(SEARCH_DOWN))
                || (isInCol && isUp && constraintActived(SEARCH_UP));
    }

    private boolean constraintActived(int constraint) {
        // Example: mask 8 (SEARCH_DOWN) gives 8 & 8 = 8, active, and 1 & 8 = 0, inactive.
        return (constraint & constraintSearch) >= 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SelectorInCross that = (SelectorInCross) o;

        return constraintSearch == that.constraintSearch && Double.compare(that.errorInPx, errorInPx) == 0;

    }

    @Override
    public int hashCode() {
        long temp;
        temp = Double.doubleToLongBits(errorInPx);
        int result = (int) (temp ^ (temp >>> 32));
        result = 31 * result + constraintSearch;
        return result;
    }
}
