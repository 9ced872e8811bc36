/*
 * Runs the extraction engine on the invoice page of EngineFixtures and on small pages built in
 * code. TemplateEngine.getIndexInfos maps each page number to the candidate IndexInfo values of
 * the extractors. getIndexes gives the DocIndexes of each page, which ExtractIndexInfo narrows to
 * the nearest value, and getIndexArticleLines reads article-line columns. Each extractor built
 * here pairs a textual marker with a regex value extractor, combines them with a merger, and
 * filters the pairs with processors such as ElementsCrossingFilter. Each test reads a fresh
 * document, so changes made to an extractor or a page stay inside that test.
 */
package com.drarotro.easycapture.core.business.document.builder;

import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.byId;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.invoiceExtractors;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.readInvoice;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMerger;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMergerWithNull;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementsCrossingFilter;
import com.drarotro.easycapture.core.business.document.builder.sorter.DistanceOrdonner;
import com.drarotro.easycapture.core.business.document.helper.regex.RegexPatternPreConf;
import com.drarotro.easycapture.core.business.flatDetections.index.ArticleLineInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.docData.DocElements;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.docData.PairValue;
import com.drarotro.easycapture.core.model.docData.Value;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RCArea;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RLine;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.model.rdocument.RParagraph;
import com.drarotro.easycapture.core.model.rdocument.RWord;
import com.drarotro.testsupport.TestApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import play.libs.Json;

/**
 * Candidate values of the indexes of an hOCR invoice page, with the default extractors.
 */
class TemplateEngineTest {

    @Test
    void candidateValuesOfTheDefaultIndexesAreFoundOnThePage() throws Exception {
        // The map is keyed by page number, starting at 1.
        Map<Integer, List<IndexInfo>> infos = TemplateEngine.getIndexInfos(invoiceExtractors(), readInvoice());

        List<IndexInfo> page1 = infos.get(1);
        // The number and the date must give exactly one candidate each; the total may give
        // several, so only contains is checked for it.
        assertEquals(Collections.singletonList("1234"), texts(page1, "INVOICE_NUMBER_INDEX"));
        assertEquals(Collections.singletonList("12/03/2024"), texts(page1, "DATE_INDEX"));
        assertTrue(texts(page1, "AMOUNT_INCLUDING_VAT_INDEX").contains("120.00"));
    }

    @Test
    void theNearestValueOfAnIndexIsTheSameOnEveryReading() throws Exception {
        List<DocIndexExtractorImpl> extractors = invoiceExtractors();
        List<DocIndexExtractorImpl> wanted = Arrays.asList(byId(extractors, "INVOICE_NUMBER_INDEX"),
                byId(extractors, "AMOUNT_EX_VAT_INDEX"), byId(extractors, "AMOUNT_INCLUDING_VAT_INDEX"));
        // Each reading makes new lines: the choice must not follow their hash codes.
        for (int reading = 0; reading < 8; reading++) {
            // A new reading on each pass, so lines and words are new objects with new hash codes.
            RPage page = readInvoice().getPage(1);
            List<RPage> pages = Collections.singletonList(page);
            // The nearest candidate is taken for each DocIndexes of the page, in the order of the
            // wanted extractors, and must be the same on all eight passes.
            List<String> nearest = TemplateEngine.getIndexes(wanted, pages).get(page).stream()
                    .map(d -> ExtractIndexInfo.extractNearestIndexInfo(pages, d).getValue().getText())
                    .collect(Collectors.toList());
            assertEquals(Arrays.asList("1234", "100.00", "120.00"), nearest);
        }
    }

    @Test
    void articleLinesAreReadColumnByColumn() throws Exception {
        // Values are captured by a capital letter, a hyphen and digits, such as A-1.
        DocIndexExtractorImpl reference = column("REF", "Ref", new OBRegexManager(Collections.singletonList(new OBRegex("\\b([A-Z]-\\d+)\\b", 0))));
        DocIndexExtractorImpl price = column("PRICE", "Price", RegexPatternPreConf.DECIMAL_CAPT);
        // The article-line index holds both column extractors, each anchored on its header text
        // and searching downward, as column() builds them.
        DocIndexArticleLine lines = new DocIndexArticleLine("LINES", "Lines", true, false, DocIndexType.ARTICLE_LINE, true,
                Arrays.asList(reference, price));
        RDocument document = readInvoice();

        // The result is keyed by page, then by column id.
        Map<String, DocIndexes> columns = TemplateEngine.getIndexArticleLines(lines, document).get(document.getPage(1));

        // Values come top to bottom, one per article line.
        assertEquals(Arrays.asList("A-1", "B-2"), values(columns.get("REF")));
        assertEquals(Arrays.asList("60.00", "40.00"), values(columns.get("PRICE")));
    }

    @Test
    void aCustomSearchZoneReplacesTheSearchAroundTheMarkers() throws Exception {
        DocIndexExtractorImpl total = byId(invoiceExtractors(), "AMOUNT_INCLUDING_VAT_INDEX");
        RDocument document = readInvoice();
        // The user draws a box (in percent of the page) around the amount of the line "Total HT".
        total.getValueExtractor().SetZoneInfo(new ZoneExtractorInfo(Rectangle.fromString("58,56,68,58.3"), ExtractorZoneType.ZoneFixe));
        total.setState(DocIndexExtractor.STATE.CUSTOMIZED);

        List<IndexInfo> custom = TemplateEngine.getIndexInfos(Collections.singletonList(total), document).get(1);
        assertEquals(Collections.singletonList("100.00"), texts(custom, "AMOUNT_INCLUDING_VAT_INDEX"));

        // resetCustomizedIndexZone brings back the search around the markers, and 120.00 is found
        // again on the same document.
        total.resetCustomizedIndexZone();
        List<IndexInfo> reset = TemplateEngine.getIndexInfos(Collections.singletonList(total), document).get(1);
        assertTrue(texts(reset, "AMOUNT_INCLUDING_VAT_INDEX").contains("120.00"));
    }

    @Test
    void theBuyerNameIsFoundInTheAddressWindowOfThePage() throws Exception {
        // The buyer extractors are cast one by one; any other type would throw ClassCastException.
        List<DocIndexExtractorImpl> buyer = EngineFixtures.provider().provideDocIndexExtractorBuyerIdentifier().stream()
                .map(DocIndexExtractorImpl.class::cast).collect(Collectors.toList());

        List<IndexInfo> infos = TemplateEngine.getIndexInfos(buyer, readInvoice()).get(1);

        // With these extractors the buyer name is reported under URL_INDEX.
        assertEquals(Collections.singletonList("ACME SARL"), texts(infos, "URL_INDEX"));
    }

    @Test
    void aCrossingFilterStoredWithoutOrdonnerFiltersAndSorts() throws Exception {
        // The application is started before play.libs.Json is used.
        TestApplication.get();
        // As in the class documentation: name, error and directions only (here: right of the marker).
        ElementsProcessor filter = Json.fromJson(Json.parse(
                "{\"type\":\"ElementsCrossingFilter\",\"name\":\"right\",\"errorInPx\":20,\"constraintSearch\":2}"), ElementsProcessor.class);
        DocIndexExtractorImpl total = new DocIndexExtractorImpl("TOTAL", "Total",
                new ElementExtractorTextual("TOTAL_MARKER", Collections.singletonList("Total TTC"), null, null),
                new ElementExtractorRegex("AMOUNT", RegexPatternPreConf.DECIMAL_CAPT, null), new CartesianProductMerger(),
                Collections.singletonList(filter), false, true, false, 0, DocIndexExtractorImpl.LIMIT_POSITION.AFTER,
                DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.HorizontalAndVerticalZoning, DocIndexType.DECIMAL, null, true,
                null, null, null);

        // Applied directly to page 1, without going through TemplateEngine.
        DocIndexes found = total.apply(readInvoice().getPage(1), ExtendedZoneSearch.EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE);

        assertEquals(Collections.singletonList("120.00"), values(found));
    }

    @Test
    void aMarkerIsFoundOnlyWithItsOwnAccentedLetters() {
        ElementExtractorTextual marker = new ElementExtractorTextual("M", Collections.singletonList("pêche"), null, null);

        // The line holds pèche, then pêche, while the marker is pêche.
        DocElements found = marker.extract(page("pèche pêche"), ExtendedZoneSearch.EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE);

        // Only the second word matches: offset 6 is where pêche starts, after pèche (5 letters)
        // and a space, so a different accent is not taken as the same letter.
        assertEquals(Collections.singletonList(6), found.elements.stream().map(v -> v.offset).collect(Collectors.toList()));
    }

    @Test
    void aMissingListGivesThePairsThatCanBeBuiltOrNone() {
        List<Value> amounts = Arrays.asList(new Value("10.00"), new Value("20.00"));

        // With a null marker list the merger still pairs each of the two amounts, giving 2 pairs
        // instead of failing.
        assertEquals(2, new CartesianProductMergerWithNull().extract(null, amounts, 1).count());
        // No pages and empty DocIndexes give null, not an exception.
        assertNull(ExtractIndexInfo.extractNearestIndexInfo(Collections.emptyList(), new DocIndexes(null, null)));
        // A null value list counts 0 values aligned with the marker.
        assertEquals(0, new ArticleLineInfo("LINES", 1, "Lines", 1, DocIndexType.ARTICLE_LINE, null).getNbAlignedValueWithMarker());
    }

    @Test
    void pairsWithoutMarkerOrMarkerBoxAreOrderedAlikeBothWays() {
        DistanceOrdonner ordonner = DistanceOrdonner.getInstance();
        PairValue noMarker1 = PairValue.of(null, new Value("10.00"), 1);
        PairValue noMarker2 = PairValue.of(null, new Value("20.00"), 1);
        PairValue noBox1 = PairValue.of(new Value("Total", (Rectangle) null), new Value("10.00"), 1);
        PairValue noBox2 = PairValue.of(new Value("Total", (Rectangle) null), new Value("20.00"), 1);

        // compare(a, b) and compare(b, a) must have opposite signs, as Comparator requires, even
        // when a pair has no marker or no box to measure a distance from.
        assertEquals(-Integer.signum(ordonner.compare(noMarker2, noMarker1)), Integer.signum(ordonner.compare(noMarker1, noMarker2)));
        assertEquals(-Integer.signum(ordonner.compare(noBox2, noBox1)), Integer.signum(ordonner.compare(noBox1, noBox2)));
    }

    /**
     * One column: the header text is the marker, the regex gives the value, and a downward
     * crossing filter with a 20 px error keeps values under the header, with vertical zoning.
     */
    private static DocIndexExtractorImpl column(String id, String header, OBRegexManager values) {
        return new DocIndexExtractorImpl(id, id, new ElementExtractorTextual(id + "_MARKER", Collections.singletonList(header), null, null),
                new ElementExtractorRegex(id + "_VALUE", values, null), new CartesianProductMerger(),
                Collections.singletonList(new ElementsCrossingFilter("Down", 20, ElementsCrossingFilter.SEARCH_DOWN)), false, true, false, 50,
                DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.VerticalZoning,
                DocIndexType.VARCHAR, null, true, null, null, null);
    }

    /**
     * A page of one line, its words side by side.
     */
    private static RPage page(String line) {
        // An A4 page at 300 dpi in pixels, 2480 by 3508.
        Rectangle full = new Rectangle(0, 0, 2480, 3508);
        List<RWord> words = new ArrayList<>();
        int x = 100;
        for (String word : line.split(" ")) {
            // Each word is 30 px wide per letter and 40 px high, and the next starts 30 px later,
            // so pèche spans 100 to 250 and pêche starts at 280.
            words.add(new RWord(new Rectangle(x, 100, x + 30 * word.length(), 140), word));
            x += 30 * word.length() + 30;
        }
        RParagraph paragraph = new RParagraph(full, Collections.singletonList(new RLine(full, words)));
        // One page, area, paragraph and line, all with the full page box.
        return new RPage(1, full, Collections.singletonList(new RCArea(full, Collections.singletonList(paragraph))), null, 0);
    }

    private static List<String> values(DocIndexes column) {
        // The text of each pair's value, in the order the DocIndexes holds them.
        return column.getIndexes().stream().map(p -> p.getValue().text).collect(Collectors.toList());
    }
}
