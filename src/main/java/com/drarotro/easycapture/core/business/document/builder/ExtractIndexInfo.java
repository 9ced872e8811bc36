/*
 * Chooses one index info from candidate key-value pairs found on document pages. Pairs without a
 * key are set aside. The rest are sorted by the gap between key and value, then filtered to values
 * that sit on the key or lie close to its right or below it, measured against the page size. From
 * what remains, the pair with the longest key text, then the longest value text, becomes the index
 * info. With no pages, no pairs, or no pair that has a key, the first pair is used instead.
 */
package com.drarotro.easycapture.core.business.document.builder;

import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RPage;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import play.Logger;

public class ExtractIndexInfo {
    /**
     * Takes the first pair, or null when there are none or no list.
     */
    private static IndexInfo getIndexInfo(DocIndexes docIndexes) {
        if (docIndexes.getIndexes() != null && !docIndexes.getIndexes().isEmpty()) {
            return docIndexes.transformDocIndexesToIndexInfo(docIndexes.getIndexes().get(0));
        }
        return null;
    }

    public static IndexInfo extractNearestIndexInfo(List<RPage> rpages, DocIndexes docIndexes) {

        IndexInfo indexInfo = null;
        List<PairValue> rightIndexes = null;
        List<PairValue> Indexes = null;
        // Both the pages and the pair list are needed for the position filter. Without either, the
        // first pair is used as is.
        if (docIndexes.getIndexes() != null && rpages != null) {
            Indexes = docIndexes.getIndexes();
        }

        if (Indexes != null) {

            List<PairValue> filtredIndexes = Indexes
                    .stream()
                    .filter(i -> i.getKey() != null)
                    .collect(Collectors.toList());
            // When no pair has a key, the original list is kept and the first pair, which has no
            // key, is turned into the result.
            if(filtredIndexes == null || filtredIndexes.isEmpty()){
                docIndexes.setIndexes(Indexes);
                return getIndexInfo(docIndexes);
            }

            // The filtered list is a new list, so the sort below does not reorder the pairs held
            // by docIndexes.
            Indexes = filtredIndexes;
            // The gap is horizontal when the value starts right of the key's right edge, otherwise
            // vertical. For example, key x2 100 and value x1 130 give 30; a value not to the right
            // with y1 62 under a key with y2 50 gives 12.
            Collections.sort(Indexes, (s1, s2) -> {
                double D1, D2;
                try {
                    if (s1.getValue().rectangle.getX1() > s1.getKey().rectangle.getX2()) {
                        D1 = s1.getValue().rectangle.getX1() - s1.getKey().rectangle.getX2();
                    } else {
                        D1 = s1.getValue().rectangle.getY1() - s1.getKey().rectangle.getY2();
                    }
                    if (s2.getValue().rectangle.getX1() > s2.getKey().rectangle.getX2()) {
                        D2 = s2.getValue().rectangle.getX1() - s2.getKey().rectangle.getX2();
                    } else {
                        D2 = s2.getValue().rectangle.getY1() - s2.getKey().rectangle.getY2();
                    }
                } catch (Exception e) {
                    Logger.warn("Unable to calculate nearest indexInfo", e);
                    // If a gap cannot be computed, for example when a pair has no value, the first
                    // pair is reported as the larger one.
                    return 1;
                }


                // Each gap is truncated to int before subtracting, so gaps of 12.2 and 12.7
                // compare as equal.
                return (int) D1 - (int) D2;
            });

            if (!Indexes.isEmpty()) {
                // Keeps pairs that pass the position test. If none pass, the whole sorted list is
                // used below.
                rightIndexes = Indexes.stream()
                        .filter(isAcceptableValue(rpages))
                        .collect(Collectors.toList());
            }
            if (rightIndexes != null && !rightIndexes.isEmpty()) {
                Indexes = rightIndexes;
            }
            if (!Indexes.isEmpty()) {
                PairValue elem = getNearestPairValue(Indexes);
                if (elem != null) {
                    indexInfo = docIndexes.transformDocIndexesToIndexInfo(elem);
                }
            }
        }
        else{
            indexInfo = getIndexInfo(docIndexes);
        }
        return indexInfo;
    }

    private static PairValue getNearestPairValue(List<PairValue> indexes) {
        PairValue elem = null;
        for (PairValue e : indexes) {

            // The longest key text wins, and ties go to the longer value text. A full tie keeps
            // the earlier pair, which after sorting is the one with the smaller gap. For example,
            // keys of length 5 and 8 pick the 8 even when its gap is larger.
            if (elem == null ||
                    e.getKey().text.length() > elem.getKey().text.length() ||
                    (e.getKey().text.length() == elem.getKey().text.length() && e.getValue().text.length() > elem.getValue().text.length())) {
                elem = e;
            }
        }
        return elem;
    }

    private static Predicate<PairValue> isAcceptableValue(List<RPage> rpages) {

        return i ->
        {
            // Accepts three cases, since && binds tighter than ||: an identical rectangle, a value
            // to the right within 11% of the page's right coordinate, or a value below within 2%
            // of its bottom coordinate. For example, with page x2 1000, a gap of 100 is 10% and
            // accepted, while 120 is 12% and rejected.
            if (i.getValue().rectangle.getX1() == i.getKey().rectangle.getX1() &&
                    i.getValue().rectangle.getX2() == i.getKey().rectangle.getX2() &&
                    i.getValue().rectangle.getY1() == i.getKey().rectangle.getY1() &&
                    i.getValue().rectangle.getY2() == i.getKey().rectangle.getY2() ||

                    i.getValue().rectangle.getX1() > i.getKey().rectangle.getX2() &&
                            ((i.getValue().rectangle.getX1() - i.getKey().rectangle.getX2()) * 100D) / (getPageRectangle(rpages, i).getX2()) <= 11D ||
                    i.getValue().rectangle.getY1() > i.getKey().rectangle.getY2() &&
                            ((i.getValue().rectangle.getY1() - i.getKey().rectangle.getY2()) * 100D) / (getPageRectangle(rpages, i).getY2()) <= 2D) {
                return true;
            } else {
                return false;
            }


        };
    }

    private static Rectangle getPageRectangle(List<RPage> rpages, PairValue i) {

        // Matches the pair's page number against each page. When none matches, a new default
        // Rectangle is returned instead.
        for (RPage page : rpages) {
            if (page.numPage == i.getNumberPage()) {
                return page.getRectangle();
            }
        }
        return new Rectangle();
    }
}
