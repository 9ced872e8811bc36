/*
 * Checks the DataUtil conversions: a zone given in percent of the page becomes pixel coordinates,
 * and printed amounts become a decimal string or a double.
 */
package com.drarotro.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarotro.easycapture.core.model.physical.Rectangle;

import org.junit.jupiter.api.Test;

/**
 * The DataUtil calls of the extraction engine: template zones and amounts read on the page.
 */
class DataUtilTest {

    @Test
    void zoneInPercentBecomesPagePixels() {
        Rectangle page = new Rectangle(0, 0, 2122, 3000);
        // Percent values scale by the page size: 50% of 2122 is 1061, 100% is 2122, and 25% of
        // 3000 is 750.
        assertEquals(new Rectangle(1061, 0, 2122, 750),
                DataUtil.percentageToFixedValues(new Rectangle(50, 0, 100, 25), page));
        assertNull(DataUtil.percentageToFixedValues(null, page));
    }

    @Test
    void amountsAsPrinted() {
        // Spaces, thousands separators and the currency are dropped, and the comma becomes a
        // point; the one-argument form drops a minus sign, which parseStringAmountWithSign keeps.
        assertEquals("1234.56", DataUtil.parseStringAmount("1 234,56 EUR"));
        assertEquals("1234.56", DataUtil.parseStringAmount("1.234,56"));
        // The second argument sets the decimal separator of the result.
        assertEquals("120,00", DataUtil.parseStringAmount("120.00", ','));
        assertEquals("1234.56", DataUtil.parseStringAmount("-1234.56"));
        assertEquals("-1234.56", DataUtil.parseStringAmountWithSign("- 1 234,56"));
        assertEquals(-20.0, DataUtil.parseStringAmountToDouble("-20,00"), 1e-9);
        // A text without digits gives null.
        assertNull(DataUtil.parseStringAmountToDouble("TTC"));
    }
}
