package com.drarotro.easycapture.core.business.document.builder;

import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.byId;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.invoiceExtractors;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.readInvoice;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.ElementExtractorTextual;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegex;
import com.drarotro.easycapture.core.business.document.builder.extractor.obregex.OBRegexManager;
import com.drarotro.easycapture.core.business.document.builder.merger.CartesianProductMerger;
import com.drarotro.easycapture.core.business.document.builder.merger.ElementsCrossingFilter;
import com.drarotro.easycapture.core.business.document.helper.regex.RegexPatternPreConf;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.docData.DocIndexes;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.testsupport.TestApplication;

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
        Map<Integer, List<IndexInfo>> infos = TemplateEngine.getIndexInfos(invoiceExtractors(), readInvoice());

        List<IndexInfo> page1 = infos.get(1);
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
            RPage page = readInvoice().getPage(1);
            List<RPage> pages = Collections.singletonList(page);
            List<String> nearest = TemplateEngine.getIndexes(wanted, pages).get(page).stream()
                    .map(d -> ExtractIndexInfo.extractNearestIndexInfo(pages, d).getValue().getText())
                    .collect(Collectors.toList());
            assertEquals(Arrays.asList("1234", "100.00", "120.00"), nearest);
        }
    }

    @Test
    void articleLinesAreReadColumnByColumn() throws Exception {
        DocIndexExtractorImpl reference = column("REF", "Ref", new OBRegexManager(Collections.singletonList(new OBRegex("\\b([A-Z]-\\d+)\\b", 0))));
        DocIndexExtractorImpl price = column("PRICE", "Price", RegexPatternPreConf.DECIMAL_CAPT);
        DocIndexArticleLine lines = new DocIndexArticleLine("LINES", "Lines", true, false, DocIndexType.ARTICLE_LINE, true,
                Arrays.asList(reference, price));
        RDocument document = readInvoice();

        Map<String, DocIndexes> columns = TemplateEngine.getIndexArticleLines(lines, document).get(document.getPage(1));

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

        total.resetCustomizedIndexZone();
        List<IndexInfo> reset = TemplateEngine.getIndexInfos(Collections.singletonList(total), document).get(1);
        assertTrue(texts(reset, "AMOUNT_INCLUDING_VAT_INDEX").contains("120.00"));
    }

    @Test
    void theBuyerNameIsFoundInTheAddressWindowOfThePage() throws Exception {
        List<DocIndexExtractorImpl> buyer = EngineFixtures.provider().provideDocIndexExtractorBuyerIdentifier().stream()
                .map(DocIndexExtractorImpl.class::cast).collect(Collectors.toList());

        List<IndexInfo> infos = TemplateEngine.getIndexInfos(buyer, readInvoice()).get(1);

        assertEquals(Collections.singletonList("ACME SARL"), texts(infos, "URL_INDEX"));
    }

    @Test
    void aCrossingFilterStoredWithoutOrdonnerFiltersAndSorts() throws Exception {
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

        DocIndexes found = total.apply(readInvoice().getPage(1), ExtendedZoneSearch.EXTENDED_ZONE_IF_EMPTY_CUSTOM_ZONE);

        assertEquals(Collections.singletonList("120.00"), values(found));
    }

    private static DocIndexExtractorImpl column(String id, String header, OBRegexManager values) {
        return new DocIndexExtractorImpl(id, id, new ElementExtractorTextual(id + "_MARKER", Collections.singletonList(header), null, null),
                new ElementExtractorRegex(id + "_VALUE", values, null), new CartesianProductMerger(),
                Collections.singletonList(new ElementsCrossingFilter("Down", 20, ElementsCrossingFilter.SEARCH_DOWN)), false, true, false, 50,
                DocIndexExtractorImpl.LIMIT_POSITION.BEFORE, DocIndexExtractor.STATE.INITIAL, ExtractorZoneType.VerticalZoning,
                DocIndexType.VARCHAR, null, true, null, null, null);
    }

    private static List<String> values(DocIndexes column) {
        return column.getIndexes().stream().map(p -> p.getValue().text).collect(Collectors.toList());
    }
}
