/*
 * Checks which template TemplateFinder.apply picks for a document and a bean holding its buyer.
 * Each test writes a one-line hOCR page into a temporary directory and reads it back as an
 * RDocument. It gives keywords to the buyer's stored templates through AssociatedTemplateDAO, then
 * compares the chosen template's id with the expected one. The expected one is the default generic
 * invoice template from TemplateLoader when no buyer template applies.
 */
package com.drarotro.easycapture.core.business.document.utils;

import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.corporate.CorporateFixtures.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.template.AssociatedTemplateDAO;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.modelTools.rdocument.io.HocrInput;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.testsupport.TestApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import org.bson.types.ObjectId;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The template of a document chosen by TemplateFinder from the words of its text.
 */
class TemplateFinderTest {

	private final TemplateFinder finder = TestApplication.instanceOf(TemplateFinder.class);
	private final AssociatedTemplateDAO templates = TestApplication.instanceOf(AssociatedTemplateDAO.class);

	@TempDir
	Path dir;

	/** A one-page document whose only line is the given words. */
	private RDocument document(String... words) throws Exception {
		// Word i spans x from 100 + 200i to 280 + 200i, so the third word sits at 500..680; every
		// word shares y 100..150 and the words read as one line.
		StringBuilder line = new StringBuilder();
		for (int i = 0; i < words.length; i++) {
			line.append("<span class='ocrx_word' title='bbox ").append(100 + 200 * i).append(" 100 ").append(280 + 200 * i)
					.append(" 150'>").append(words[i]).append("</span> ");
		}
		// p-001 is the name the pattern p-%03d, passed to fromHocrFile below, gives for 1.
		FileUtils.writeStringToFile(dir.resolve("p-001").toFile(), "<html><body><div class='ocr_page' title='bbox 0 0 2000 3000'>"
				+ "<div class='ocr_carea' title='bbox 100 100 2000 150'><p class='ocr_par' title='bbox 100 100 2000 150'>"
				+ "<span class='ocr_line' title='bbox 100 100 2000 150'>" + line + "</span></p></div></div></body></html>", StandardCharsets.UTF_8);
		RDocument document = new RDocument(new Rectangle(), new ObjectId().toHexString(), 0);
		// The detection DAO is set on the document before the page is read into it.
		document.setDocumentDetectionDao(TestApplication.instanceOf(DocumentDetectionDao.class));
		return HocrInput.fromHocrFile(dir.resolve("p-%03d").toFile(), document);
	}

	private static DocumentBean bean(Buyer buyer) {
		DocumentBean bean = new DocumentBean();
		bean.setBuyer(buyer);
		return bean;
	}

	private Template buyerTemplate(Buyer buyer, DocumentType type, String... keywords) {
		// next() throws on an empty result, so addBuyer must have created a template of this type
		// for the buyer.
		Template template = templates.getBuyerTemplatesByDocumentType(buyer, type).iterator().next();
		template.setKeywords(Arrays.asList(keywords));
		// Saved so that the finder, reading the store, sees the new keywords.
		templates.save(template);
		return template;
	}

	private static String defaultGenericID() {
		return TestApplication.instanceOf(TemplateLoader.class).loadDefaultIndexesGenericTemplateByType(DocumentType.INVOICE).getId();
	}

	@Test
	void theTemplateWhoseKeywordsAreInTheTextIsChosen() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE, DocumentType.SALES_INVOICE);
		Template invoice = buyerTemplate(buyer, DocumentType.INVOICE, "facture fournisseur");
		Template creditNote = buyerTemplate(buyer, DocumentType.SALES_INVOICE, "avoir client", "remboursement");

		// Upper-case words must match the lower-case keywords avoir client.
		assertEquals(creditNote.getId(), finder.apply(document("AVOIR", "CLIENT", "n°", "12"), bean(buyer)).getId());
		assertEquals(invoice.getId(), finder.apply(document("Facture", "fournisseur", "2024-01"), bean(buyer)).getId());
		// No keyword in the text: the default generic template of the default document type.
		assertEquals(defaultGenericID(), finder.apply(document("Bon", "de", "livraison"), bean(buyer)).getId());
	}

	@Test
	void aBuyerWithOneTemplateGetsItAndADocumentWithoutBuyerTheDefault() throws Exception {
		Buyer buyer = addBuyer(unique("Buyer"), false, DocumentType.INVOICE);
		Template only = buyerTemplate(buyer, DocumentType.INVOICE, "facture");

		// A buyer with a single template gets it even though no keyword is in the text.
		assertEquals(only.getId(), finder.apply(document("Bon", "de", "livraison"), bean(buyer)).getId());
		// Without a buyer, the default generic template is chosen even when a keyword is present.
		assertEquals(defaultGenericID(), finder.apply(document("Facture"), bean(null)).getId());
		// A null document also gives the default.
		assertEquals(defaultGenericID(), finder.apply(null, bean(buyer)).getId());
	}
}
