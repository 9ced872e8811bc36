/*
 * Sums the formatted numeric values of every index info with a given id, optionally restricted to
 * one unit id.
 */
package com.drarotro.easycapture.core.business.document.builder.rules.helper;

import com.drarotro.easycapture.core.business.flatDetections.index.DecimalIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.NumericIndexInfo;

import java.util.List;

public class DecimalRuleHelper {

    private DecimalRuleHelper() {
    }

    /**
     * An idUnit of 0 or less disables the unit filter. Decimal values add as doubles, numeric
     * values add after longValue(). Entries with a null formatted value, or of neither type, add
     * nothing.
     */
    public static double getValue(List<IndexInfo> indexInfos, String id, int idUnit) {
        double result = 0D;
        for (IndexInfo info : indexInfos) {
            if (info.getId().equals(id) && info.getFormattedValue() != null &&
                    (idUnit <= 0 || idUnit == info.getIdUnit())) {
                if (info instanceof DecimalIndexInfo) {
                    result += ((DecimalIndexInfo) info).getFormattedValue().doubleValue();
                }
                if (info instanceof NumericIndexInfo) {
                    result += ((NumericIndexInfo) info).getFormattedValue().longValue();
                }
            }
        }
        return result;
    }

    /**
     * Sums over all units.
     */
    public static double getValue(List<IndexInfo> indexInfos, String id) {
        return getValue(indexInfos, id, -1);
    }
}
