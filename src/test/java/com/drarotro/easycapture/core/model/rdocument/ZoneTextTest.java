package com.drarotro.easycapture.core.model.rdocument;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarotro.easycapture.core.model.physical.Rectangle;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Text of a zone drawn on a page, and the box of a part of a line.
 */
class ZoneTextTest {

    private static RWord word(String text, double x1, double y1, double x2, double y2) {
        return new RWord(new Rectangle(x1, y1, x2, y2), text);
    }

    private static final RLine INVOICE = new RLine(new Rectangle(200, 150, 1100, 200), Arrays.asList(
            word("FACTURE", 200, 150, 480, 200), word("N", 500, 150, 540, 200), word("2024-0042", 560, 150, 1100, 200)));
    private static final RLine TOTAL = new RLine(new Rectangle(1200, 2500, 1900, 2560), Arrays.asList(
            word("Total", 1200, 2500, 1380, 2560), word("TTC", 1400, 2500, 1520, 2560), word("120,00", 1600, 2500, 1900, 2560)));

    private static RPage page() {
        RCArea head = new RCArea(INVOICE.getRectangle(),
                Collections.singletonList(new RParagraph(INVOICE.getRectangle(), Collections.singletonList(INVOICE))));
        RCArea foot = new RCArea(TOTAL.getRectangle(),
                Collections.singletonList(new RParagraph(TOTAL.getRectangle(), Collections.singletonList(TOTAL))));
        return new RPage(1, new Rectangle(0, 0, 2122, 3000), Arrays.asList(head, foot), null, 0);
    }

    @Test
    void textOfAZone() {
        RPage page = page();
        assertEquals("FACTURE N 2024-0042 Total TTC 120,00", page.text());
        assertEquals("Total TTC 120,00", page.getTextOfZone(new Rectangle(1000, 2400, 2122, 2700)));
        // a zone over the right half of the total line keeps the words it covers
        assertEquals("TTC 120,00", page.getTextOfZone(new Rectangle(1390, 2490, 2000, 2570)));
        // a word cut by the zone gives the letters inside it (equal widths)
        assertEquals("FACTURE N 2024", page.getTextOfZone(new Rectangle(0, 140, 800, 210)));
        assertEquals("", page.getTextOfZone(new Rectangle(0, 1000, 2122, 1200)));
    }

    @Test
    void aZoneStartingInsideAWordSkipsTheLettersBeforeIt() {
        // "2024-0042" is 540 wide, 60 a letter: a zone from 680 leaves out "20"
        assertEquals("24-0042", page().getTextOfZone(new Rectangle(680, 140, 1200, 210)));
        assertEquals("24-0", page().getTextOfZone(new Rectangle(680, 140, 900, 210)));
    }

    @Test
    void boxOfPartOfALine() {
        // "Total TTC 120,00": "TTC 120,00" starts at 6
        assertEquals(new Rectangle(1400, 2500, 1900, 2560), TOTAL.rectangleOf(6, 16));
        assertEquals(new Rectangle(1600, 2500, 1900, 2560), TOTAL.rectangleOf(11, 13));
        assertNull(TOTAL.rectangleOf(5, 5));
    }
}
