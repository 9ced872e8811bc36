/*
 * Exercises the box geometry helpers against one fixed marker box: strict alignment in a row or
 * column, the looser overlap test, and distances and angles between box centres. Each rectangle is
 * given by two corners (x1, y1, x2, y2), and every expected value follows from those corners.
 */
package com.drarotro.easycapture.core.model.physical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Alignment, distance and angle of boxes, as the extraction rules and sorters use them (page
 * pixels, y growing downward).
 */
class PhysicalRulesTest {

    /**
     * Centre (150,115), 100 wide and 30 high; every other box here is placed relative to it.
     */
    private static final Rectangle MARKER = new Rectangle(100, 100, 200, 130);

    @Test
    void alignmentInLineOrInColumn() {
        // Its centre y of 116.5 falls inside the marker's 100..130, so it shares the marker's
        // line.
        Rectangle rightOnLine = new Rectangle(400, 105, 500, 128);
        // Its centre x of 150 lies inside the marker's 100..200, so it shares the marker's column.
        Rectangle belowInColumn = new Rectangle(120, 300, 180, 330);
        // Neither span holds the other box's centre: centre x 450 is outside 100..200 and centre y
        // 315 is outside 100..130.
        Rectangle diagonal = new Rectangle(400, 300, 500, 330);
        assertTrue(RectangleUtils.isAlignedValue(MARKER, rightOnLine));
        assertTrue(RectangleUtils.isAlignedValue(MARKER, belowInColumn));
        assertFalse(RectangleUtils.isAlignedValue(MARKER, diagonal));
        // the centre of the narrower box must fall strictly inside the wider one: here on its edge
        assertFalse(RectangleUtils.isAlignedValue(MARKER, new Rectangle(170, 300, 230, 330)));
        // a null rectangle (no position) is left out of a column
        assertTrue(RectangleUtils.isInCol(Arrays.asList(MARKER, new Rectangle(), belowInColumn)));
        assertFalse(RectangleUtils.isInCol(Arrays.asList(MARKER, belowInColumn, diagonal)));
    }

    @Test
    void almostAlignedWhenTheSpansOverlap() {
        // Its x span of 190..400 overlaps the marker's 100..200 by 10, but the marker's centre 150
        // lies outside 190..400, so only the looser test accepts it.
        Rectangle overlappingColumn = new Rectangle(190, 300, 400, 330);
        assertFalse(RectangleUtils.isAlignedValue(MARKER, overlappingColumn));
        assertTrue(RectangleUtils.isAlmostAligned(MARKER, overlappingColumn));
        // Starts one pixel past both the right edge (201 > 200) and the bottom edge (131 > 130) of
        // the marker, so no span overlaps.
        assertFalse(RectangleUtils.isAlmostAligned(MARKER, new Rectangle(201, 131, 300, 160)));
        assertFalse(RectangleUtils.isAlmostAligned(MARKER, new Rectangle()));
        assertFalse(RectangleUtils.isAlmostAligned(null, MARKER));
    }

    @Test
    void distanceAndAngleBetweenCentres() {
        assertEquals(5.0, PhysicalUtils.distance(new Point(0, 0), new Point(3, 4)), 1e-9);
        // centres (150,115) and (180,155)
        assertEquals(50.0, PhysicalUtils.distance(MARKER, new Rectangle(160, 140, 200, 170)), 1e-9);
        Rectangle right = new Rectangle(300, 100, 400, 130);
        Rectangle below = new Rectangle(100, 300, 200, 330);
        Rectangle left = new Rectangle(0, 100, 50, 130);
        Rectangle aboveLeft = new Rectangle(0, 0, 100, 30);
        assertEquals(0.0, PhysicalUtils.angle(MARKER, right), 1e-9);
        assertEquals(Math.PI / 2, PhysicalUtils.angle(MARKER, below), 1e-9);
        assertEquals(Math.PI, PhysicalUtils.angle(MARKER, left), 1e-9);
        // Angles are taken from the marker's centre with y growing downward: the offset to (50,15)
        // is (-100,-100), which gives -3π/4, and a box below gives +π/2.
        assertEquals(-3 * Math.PI / 4, PhysicalUtils.angle(MARKER, aboveLeft), 1e-9);
        // Identical centres give 0 rather than a failure.
        assertEquals(0.0, PhysicalUtils.angle(MARKER, MARKER), 1e-9);
    }
}
