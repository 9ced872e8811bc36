/*
 * Checks transcoding in two ways. First, the invoice read by the default extractors must give
 * transcoded currency and document-type texts. Second, an account link set on a transcoded value
 * must be kept in a third party's stored override and cleared from the shared template. The second
 * test uses the DAO from TestApplication. It builds a template, sets the link on its currency
 * extractor, generates an override, clears the non-sharable values, attaches the override to a
 * supplier, saves the supplier and reads it back.
 */
package com.drarotro.easycapture.core.business.document.builder.transcoder;

import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.invoiceExtractors;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.readInvoice;
import static com.drarotro.easycapture.core.business.document.builder.EngineFixtures.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.utils.ExtractorsProvider;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.business.document.builder.EngineFixtures;
import com.drarotro.easycapture.core.business.document.builder.TemplateEngine;
import com.drarotro.easycapture.core.business.document.builder.override.OverrideDocIndexExtractor;
import com.drarotro.easycapture.core.business.flatDetections.index.IndexInfo;
import com.drarotro.easycapture.core.configuration.MessagesI18n;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.DetailTemplate;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.testsupport.TestApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import play.libs.Json;

/**
 * Values transcoded by the default extractors, and the links of a transcoded value that a third
 * party keeps for itself.
 */
class TranscodingTest {

    @Test
    void valuesReadOnThePageAreTranscoded() throws Exception {
        // get(1) selects the candidates of the reading, as in the other engine tests.
        List<IndexInfo> infos = TemplateEngine.getIndexInfos(invoiceExtractors(), readInvoice()).get(1);

        // "€" read after the total, and "FACTURE" at the top of the page
        assertEquals(Collections.singletonList("EUR"), texts(infos, "DEVISE_INDEX"));
        // The expected label comes from the configured messages, so the test follows their
        // wording.
        String invoiceLabel = TestApplication.instanceOf(MessagesI18n.class).getMessage("index.template.type.value.invoice");
        // Checked first because allMatch on an empty list is true and would pass with no type read
        // at all.
        assertFalse(texts(infos, "TYPEDOC_INDEX").isEmpty());
        assertTrue(texts(infos, "TYPEDOC_INDEX").stream().allMatch(invoiceLabel::equals));
    }

    @Test
    void aThirdPartyKeepsTheLinksOfItsTranscodedValues() {
        // A random name and a fresh parent id keep this template apart from any other in the
        // shared store.
        Template template = new Template(EngineFixtures.provider().provideDocIndexExtractorInvoiceIndexes(),
                ExtractorsProvider.provideIndexToDisplay(), null, DocumentType.INVOICE, "engine-" + UUID.randomUUID(),
                CustomType.THIRDPART, true, ObjectId.get().toString(), false);
        template.setId(ObjectId.get().toString());
        // The currency extractor of the freshly built template, whose first transcoded value gets
        // the link below.
        DocIndexExtractorImpl currency = (DocIndexExtractorImpl) template.getExtractorByID("DEVISE_INDEX");
        // the third party books the euro amounts on its own amount index
        currency.getValueTranscoder().getTranscodValues().get(0)
                .setTranscodAccount(new TranscodAccountLink(null, "AMOUNT_INCLUDING_VAT_INDEX", null));

        // Generated before clearNotSharableValues, so the override still holds the link that the
        // next line removes from the template.
        OverrideDocIndexExtractor override = template.generateOverride(currency, null);
        currency.clearNotSharableValues();
        ThirdPart supplier = new ThirdPart(null, "engine supplier " + UUID.randomUUID(), null, AThirdPart.THIRD_PART_TYPE.SUPPLIER,
                new ArrayList<>(), null, null, null, ObjectId.get().toString(), false);
        supplier.addAssociatedTemplate(new DetailTemplate(template));
        // The supplier's detail template for this parent must accept the override for the currency
        // extractor's id.
        assertTrue(supplier.getDetailTemplateFromParentID(template.getParentID()).updateOverride(currency.getId(), override));
        ThirdPartDAO thirdParts = TestApplication.instanceOf(ThirdPartDAO.class);
        thirdParts.saveThirdPart(supplier);

        // Read back through the DAO, so the check is on what was stored, not on the supplier in
        // memory.
        DetailTemplate stored = thirdParts.getThirdPartByID(supplier.getId()).getDetailTemplateFromParentID(template.getParentID());
        // The pointer reaches the first extractor of the override, its first transcoded value and
        // the amount index of its account link.
        assertEquals("AMOUNT_INCLUDING_VAT_INDEX", Json.toJson(stored.getOverrideTemplate())
                .at("/extractors/0/valueTranscoder/transcodValues/0/transcodAccount/indexAmount").asText());
        // the template shared with the other third parties no longer carries the link
        assertNull(currency.getValueTranscoder().getTranscodValues().get(0).getTranscodAccount());
        // Once the link is cleared, the template must report no override at all.
        assertNull(template.generateOverride());
    }
}
