/*
 * Tests a Template built from the invoice extractors of EngineFixtures in three ways: its
 * mandatory-rule check against the index values TemplateEngine finds in a read invoice, in-place
 * editing of its indexes through updateIndex and removeIndexByID, and its survival through
 * TemplateDao storage and a Play JSON round trip. Each test builds its own template through
 * invoiceTemplate, whose name carries a random UUID, so every call yields a distinct name.
 * Comparisons go through document, which renders a template as Jongo marshals it. Two templates
 * therefore count as equal when their stored field trees are equal, whatever the Java objects are.
 */
package com.drarotro.easycapture.core.template;

import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.invoiceExtractors;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.readInvoice;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.business.document.builder.DocIndexArticleLine;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorSimpleGroup;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.document.builder.EngineFixtures;
import com.drarotro.easycapture.core.business.document.builder.SimpleDocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.TemplateEngine;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.testsupport.TestApplication;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.jongo.marshall.jackson.JacksonMapper;
import org.junit.jupiter.api.Test;

import play.libs.Json;

/**
 * A template of the default invoice indexes: its mandatory rules, the edition of its indexes, and
 * its storage.
 */
class TemplateIndexesTest {

    /**
     * The provider's extractors are copied into a new ArrayList, so the template holds a list the
     * tests can grow or shrink (the storage test calls getExtractors().add) even if the provider
     * returns a fixed-size one. The trailing false, null, false arguments are passed as they
     * stand.
     */
    private static Template invoiceTemplate() {
        List<DocIndexExtractor> extractors = new ArrayList<>(EngineFixtures.provider().provideDocIndexExtractorInvoiceIndexes());
        return new Template(extractors, ExtractorsProvider.provideIndexToDisplay(), ExtractorsProvider.provideIndexToManageControlDuplicate(),
                DocumentType.INVOICE, "engine " + UUID.randomUUID(), CustomType.THIRDPART, false, null, false);
    }

    @Test
    void theMandatoryRulesOfTheTemplateDecideOnTheValuesFound() throws Exception {
        Template template = invoiceTemplate();
        // Takes the entry at position 1 of what getIndexInfos returns for the read invoice. The
        // first assertion needs this set to pass the template's mandatory rules, so it is the
        // baseline the second check changes.
        List<IndexInfo> found = TemplateEngine.getIndexInfos(invoiceExtractors(), readInvoice()).get(1);

        assertTrue(template.checkMandatoryRules(found));

        // the invoice date must not be after today
        List<IndexInfo> future = found.stream().filter(i -> !i.getId().equals("DATE_INDEX")).collect(Collectors.toList());
        // The filter drops every DATE_INDEX value, and one is added back that is three days after
        // today, formatted dd/MM/yyyy. The date is then the only difference from the passing set.
        // buildIndexInfo is reached through the template's own DATE_INDEX extractor, cast to
        // DocIndexExtractorImpl, which declares it.
        future.add(((DocIndexExtractorImpl) template.getExtractorByID("DATE_INDEX")).buildIndexInfo(1, IndexInfoSource.DOCUMENT,
                new DetectionUnitSource(), new DetectionUnitSource(DateTime.now().plusDays(3).toString("dd/MM/yyyy"))));
        assertFalse(template.checkMandatoryRules(future));
    }

    @Test
    void indexesAreAddedUpdatedMergedAndRemoved() {
        Template template = invoiceTemplate();

        // add, at the top level and into the amount group
        template.updateIndex(new DocIndexExtractorImpl("ORDER_NUMBER_INDEX", "Order number", DocIndexType.VARCHAR, false), null);
        // A group id as the second argument puts the new index inside that group. The check below
        // uses assertSame, so the parent must be the very group object stored at top level, not an
        // equal one.
        template.updateIndex(new DocIndexExtractorImpl("ECO_TAX_INDEX", "Eco tax", DocIndexType.DECIMAL, false), "TRIPLET_GROUP_INDEX");
        assertTrue(template.getExtractorByID("ORDER_NUMBER_INDEX") instanceof DocIndexExtractorImpl);
        assertSame(template.getExtractorByID("TRIPLET_GROUP_INDEX"), template.getParentByExtractorID("ECO_TAX_INDEX"));

        // update: the stored index takes the flags, a deactivated index leaves the displayed and controlled lists
        DocIndexExtractor date = template.getExtractorByID("DATE_INDEX");
        // The edit is a new object with the same id. The assertSame that follows expects
        // updateIndex to keep the stored extractor and copy the flags onto it, so any reference
        // held before the update sees the change.
        DocIndexExtractorImpl edited = new DocIndexExtractorImpl("DATE_INDEX", "Date", DocIndexType.DATE, false);
        edited.setIsActivated(false);
        template.updateIndex(edited, null);
        assertSame(date, template.getExtractorByID("DATE_INDEX"));
        assertFalse(date.getIsActivated());
        assertFalse(date.getIsMandatory());
        assertFalse(template.getIndexesToDisplay().stream().anyMatch(i -> i.getId().equals("DATE_INDEX")));
        assertFalse(template.isControlDuplicateIndex("DATE_INDEX"));

        // merge a group: members absent from the new group go, known ones are updated, new ones come
        DocIndexExtractorSimpleGroup group = (DocIndexExtractorSimpleGroup) template.getExtractorByID("TRIPLET_GROUP_INDEX");
        // The member is held from before the merge so that assertSame can show it survives as the
        // same object after updateIndex. It must not be replaced by the new DocIndexExtractorImpl
        // that has the same id.
        SimpleDocIndexExtractor vatAmount = group.getExtractorByID("VAT_AMOUNT_INDEX");
        List<SimpleDocIndexExtractor> members = new ArrayList<>(Arrays.asList(
                new DocIndexExtractorImpl("VAT_AMOUNT_INDEX", "VAT", DocIndexType.DECIMAL, false),
                new DocIndexExtractorImpl("DISCOUNT_INDEX", "Discount", DocIndexType.DECIMAL, false)));
        // The final 2 is read back below through getMaxIterationNumber on the earlier group
        // reference. The merge therefore also copies that group setting onto the stored group
        // rather than swapping the group out.
        template.updateIndex(new DocIndexExtractorSimpleGroup("TRIPLET_GROUP_INDEX", "Amounts", true, true, DocIndexType.GROUP, true, members, 2), null);
        // The stored members come out in the order of the new list, VAT_AMOUNT_INDEX then
        // DISCOUNT_INDEX. Any member the group held that is not among these two is expected to be
        // gone.
        assertEquals(Arrays.asList("VAT_AMOUNT_INDEX", "DISCOUNT_INDEX"),
                group.getDocIndexExtractors().stream().map(DocIndexExtractor::getId).collect(Collectors.toList()));
        assertSame(vatAmount, group.getExtractorByID("VAT_AMOUNT_INDEX"));
        assertFalse(vatAmount.getIsMandatory());
        assertEquals(2, group.getMaxIterationNumber());

        // remove
        assertTrue(template.removeIndexByID("INVOICE_NUMBER_INDEX"));
        assertNull(template.getExtractorByID("INVOICE_NUMBER_INDEX"));
        assertFalse(template.getIndexesToDisplay().stream().anyMatch(i -> i.getId().equals("INVOICE_NUMBER_INDEX")));
        assertTrue(template.removeIndexByID("DISCOUNT_INDEX"));
        assertNull(group.getExtractorByID("DISCOUNT_INDEX"));
    }

    @Test
    void aTemplateWithoutExtractorsOrDisplayListIsResetAndHashedUnchanged() {
        // This constructor is given null extractors. The three calls below must leave the stored
        // form unchanged and must not throw on the missing lists, or the test fails.
        Template template = new Template(null, DocumentType.INVOICE, "bare", CustomType.THIRDPART, false, null);
        JsonNode before = document(template);

        template.resetCustomizedIndexZone();
        template.resetOneCustomizedIndexZone("DATE_INDEX");
        template.calculHash();
        assertEquals(before, document(template));
    }

    @Test
    void aStoredTemplateReadsBackTheSameThroughTheDatabaseAndPlayJson() throws Exception {
        Template template = invoiceTemplate();
        // Adds a script extractor and an article-line group with one member, so the database and
        // JSON round trips below also have to carry these kinds of extractor.
        template.getExtractors().add(new DocIndexScriptExtractor("REFERENCE_INDEX", "Reference", true, false, DocIndexType.VARCHAR,
                "return getTextFromIndexInfo(getFirstIndexFromID(pParameters, 'INVOICE_NUMBER_INDEX'));", null, null));
        template.getExtractors().add(new DocIndexArticleLine("LINES", "Lines", true, false, DocIndexType.ARTICLE_LINE, true,
                new ArrayList<>(Arrays.asList(new DocIndexExtractorImpl("LINE_AMOUNT", "Amount", DocIndexType.DECIMAL, false)))));
        TemplateDao templates = TestApplication.instanceOf(TemplateDao.class);
        templates.saveGenericIndexesTemplate(template);

        Template stored = templates.getGenericIndexesTemplateByID(template.getId());
        // The stored template is compared as a Jongo document, not as an object, so only the
        // fields that storage writes have to match.
        assertEquals(document(template), document(stored));

        // Play's Json goes through its own Jackson mapping, a path separate from Jongo's. It must
        // give back both the same stored form and the same calculHash result.
        Template readByPlay = Json.fromJson(Json.toJson(template), Template.class);
        assertEquals(document(template), document(readByPlay));
        assertEquals(template.calculHash(), readByPlay.calculHash());
    }

    /**
     * The template as the database stores it (Jongo's mapping of its fields).
     */
    private static JsonNode document(Template template) {
        // A fresh Jongo JacksonMapper marshals the template to a DBObject, whose JSON text is
        // parsed back into a JsonNode. assertEquals then compares field trees, in which the order
        // of object keys does not matter.
        return Json.parse(new JacksonMapper.Builder().build().getMarshaller().marshall(template).toDBObject().toString());
    }
}
