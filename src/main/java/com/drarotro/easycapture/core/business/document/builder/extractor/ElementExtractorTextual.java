/*
 * Finds configured phrases in the lines of a page by comparing lowercased text, and returns one
 * value for each accepted occurrence. An occurrence is dropped when it sits inside an ignore
 * phrase present at that position, or when the character before it is not a space, '.', '(', '-'
 * or an apostrophe. The collected values then pass through the zone filter for the configured zone
 * and search mode. Finally, repeated values are removed while their first-seen order is kept.
 */
package com.drarotro.easycapture.core.business.document.builder.extractor;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.drarotro.easycapture.core.business.document.builder.ElementExtractor;
import com.drarotro.easycapture.core.business.document.builder.ExtendedZoneSearch;
import com.drarotro.easycapture.core.business.document.builder.ZoneExtractorInfo;
import com.drarotro.easycapture.core.business.document.utils.DocElementZoneFilter;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.rdocument.RLine;
import com.drarotro.easycapture.core.model.rdocument.RPage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import play.Logger;

/**
 * Subclasses are told apart in JSON by a "type" property that holds the type name.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type")

/**
 * This extractor finds the configured texts in each line, skipping occurrences that are part of an ignored text
 */
public class ElementExtractorTextual implements ElementExtractor {
    public String name;
    /**
     * Never null after construction, because a null list from JSON leaves the empty default in
     * place. ignoreText has no such guard and may be null, which extract checks for.
     */
    private List<String> listText = new ArrayList<>();
    private List<String> ignoreText = new ArrayList<>();
    /**
     * The plain getter and setter share this field with getZoneInfo and SetZoneInfo, and extract
     * passes it to the zone filter.
     */
    private ZoneExtractorInfo zoneExtractorInfo;

    @JsonCreator
    public ElementExtractorTextual(
            @JsonProperty("name") String name,
            @JsonProperty("listText") List<String> listText,
            @JsonProperty("ignoreText") List<String> ignoreText,
            @JsonProperty("zoneExtractorInfo") ZoneExtractorInfo zoneExtractorInfo
    ) {
        this.name = name;
        this.ignoreText = ignoreText;
        this.zoneExtractorInfo = zoneExtractorInfo;
        if (listText != null) {
            this.listText = listText;
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    public List<String> getListText() {
        return listText;
    }

    public void setListText(List<String> pList) {
        listText = pList;
    }

    public List<String> getIgnoreText() {
        return ignoreText;
    }

    public ZoneExtractorInfo getZoneExtractorInfo() {
        return zoneExtractorInfo;
    }

    public void setZoneExtractorInfo(ZoneExtractorInfo zoneExtractorInfo) {
        this.zoneExtractorInfo = zoneExtractorInfo;
    }

    @Override
    public ZoneExtractorInfo getZoneInfo() {
        return zoneExtractorInfo;
    }

    @Override
    public void SetZoneInfo(ZoneExtractorInfo info) {
        this.zoneExtractorInfo = info;
    }

    @Override
    public DocElements extract(RPage rpage, ExtendedZoneSearch searchMode) {
        List<Value> elementsRes = new LinkedList<>();
        List<RLine> rlines = rpage.getLines();
        for (RLine rline : rlines) {
            // Searches run on lowercased copies, while the word-start check reads the original
            // line text at the same index.
            String txt = rline.text().toLowerCase();
            for (String elementTxt : listText) {
                String marker = elementTxt.toLowerCase();
                String markerCondition = marker;
                String txtCondition = txt;
                try {
                    // Line and marker are converted the same way, both ways in the same charset, so
                    // this first search compares like with like and accented letters stay distinct;
                    // later searches use the unconverted strings.
                    txtCondition = new String(txt.getBytes("ISO-8859-15"),"ISO-8859-15");
                    markerCondition = new String(marker.getBytes("ISO-8859-15"),"ISO-8859-15");
                } catch (UnsupportedEncodingException e) {
                    Logger.debug("ElementExtractorTextual failed to extract", e);
                }

                // Only this first search uses the converted strings; each later occurrence is
                // searched in the plain lowercased ones.
                int indexOfElem = txtCondition.indexOf(markerCondition);
                Boolean foundIgnored = false;

                // Each pass handles one occurrence and then searches again from the next
                // character, so overlapping occurrences are also visited.
                while (indexOfElem >= 0) {
                    if (ignoreText != null && !ignoreText.isEmpty()) {
                        for (String ignored : ignoreText) {
                            ignored = ignored.toLowerCase();
                            // An ignore phrase matters only if it contains the marker. The
                            // marker's offset inside the phrase gives where the phrase would start
                            // on the line. For example, marker total sits at offset 4 in sub
                            // total, so an occurrence at 10 is skipped if the line holds sub total
                            // starting at 6.
                            if (ignored.contains(elementTxt.toLowerCase())) {

                                int indexElementInIgnoredTxt = ignored.indexOf(elementTxt.toLowerCase());
                                int indexOfIgnored = indexOfElem - indexElementInIgnoredTxt;
                                int endIndexOfignored = (indexOfElem - indexElementInIgnoredTxt) + ignored.length();

                                // Bounds are checked first so the substring cannot run past either
                                // end of the line.
                                if (indexOfIgnored >=0 && endIndexOfignored <= txt.length()) {
                                    String extracted = txt.substring(indexOfElem - indexElementInIgnoredTxt, (indexOfElem - indexElementInIgnoredTxt) + ignored.length());
                                    // The line text and the ignored phrase are both lowercased.
                                    if (extracted.equals(ignored)) {
                                        foundIgnored = true;
                                        break;
                                    }

                                }
                            }
                        }
                    }
                    if (foundIgnored) {
                        indexOfElem = txt.indexOf(marker, indexOfElem+1);
                        // The flag is cleared before the next occurrence because only the ignore
                        // loop sets it.
                        foundIgnored = false;
                        continue;
                    }

                    // An occurrence at the very start of the line counts as preceded by a space.
                    char beforeChar = ' ';
                    if (indexOfElem > 0) {
                        beforeChar = rline.text().charAt(indexOfElem -1);
                    }
                    // check that it's not in the middle of a word (the character before is a space, '.', '(', '-' or '\'')
                    if (beforeChar == ' ' || beforeChar == '.' || beforeChar == '(' || beforeChar == '-' || beforeChar == '\'') {
                        // The value holds the lowercased marker rather than the line's own
                        // spelling, together with the line and the start offset.
                        Value value = new Value(marker, rline, indexOfElem);
                        elementsRes.add(value);
                    }
                    indexOfElem = txt.indexOf(marker, indexOfElem + 1);
                }
            }
        }
        // Zone filtering runs after every line is scanned. The LinkedHashSet then drops values
        // equal under Value's equality and keeps the first-seen order.
        DocElements filtred = DocElementZoneFilter.Filter(new DocElements(name, elementsRes),zoneExtractorInfo,rpage,searchMode);
        return new DocElements(name, new ArrayList<>(new LinkedHashSet<>(filtred.elements)));
    }

    @Override
    public boolean isValueValid(String pValue) {
        return true;
    }
}
