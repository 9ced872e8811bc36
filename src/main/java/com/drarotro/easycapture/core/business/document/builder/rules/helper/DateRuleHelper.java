package com.drarotro.easycapture.core.business.document.builder.rules.helper;

import com.drarotro.easycapture.core.business.flatDetections.index.DateIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Class helper for Date Rule Operation
 *
 *
 */
public class DateRuleHelper {

    private DateRuleHelper() {
    }

    /**
     * get the Date value from an indexelement
     * @param indexInfos List of indexInfo
     * @param id id of the indexElement
     * @return Date contain in the id
     */
    public static DateTime getValue(List<IndexInfo> indexInfos, String id) {
        // Returns the first matching DateIndexInfo with a non-null value. Any exception during the
        // scan is swallowed, and when nothing matches the current time is returned, so callers
        // never get null.
        try {
            for (IndexInfo info : indexInfos) {
                if (info.getId().equals(id) && info.getFormattedValue() != null
                        && info instanceof DateIndexInfo) {
                    return new DateTime(((DateIndexInfo) info).getFormattedValue());
                }
            }
        } catch (Exception e) {
            // cast issue do nothing
        }
        return DateTime.now();
    }
}
