package com.drarotro.easycapture.core.template;

import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;

import java.util.Comparator;
import java.util.List;

/**
 * Orders extractors by the order of the column showing them. Extractors without a column come
 * last; with no list at all every extractor compares equal, so a stable sort keeps their order.
 */
public class ExtractorComparatorByIndexToDisplay implements Comparator<DocIndexExtractor> {

    private final List<IndexToDisplay> indexesToDisplay;

    public ExtractorComparatorByIndexToDisplay(List<IndexToDisplay> indexesToDisplay) {
        this.indexesToDisplay = indexesToDisplay;
    }

    @Override
    public int compare(DocIndexExtractor o1, DocIndexExtractor o2) {
        return Integer.compare(getOrder(o1), getOrder(o2));
    }

    private int getOrder(DocIndexExtractor extractor) {
        if (indexesToDisplay != null && extractor != null && extractor.getId() != null) {
            // Ids are matched ignoring case, as Template does when it cleans the display list.
            for (IndexToDisplay indexToDisplay : indexesToDisplay) {
                if (extractor.getId().equalsIgnoreCase(indexToDisplay.getId())) {
                    return indexToDisplay.getOrder();
                }
            }
        }
        return Integer.MAX_VALUE;
    }
}
