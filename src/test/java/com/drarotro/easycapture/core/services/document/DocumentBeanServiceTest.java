/*
 * Tests DocumentBeanService, built by the test application, on two jobs: deciding whether a
 * document is complete against a template, and removing documents with their data. Completeness is
 * checked on in-memory beans built by index() and bean(). The clean-up tests store documents
 * through DocumentFixtures and withPage, each with a stored file, one page image in the
 * DocumentImage GridFS bucket and one page of detections. intact and goneWithItsData then check
 * all four stores together. Buyers get unique names because the database is shared.
 */
package com.drarotro.easycapture.core.services.document;

import static com.drarotro.easycapture.core.services.document.DocumentFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.list;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.storedDocument;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.unique;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.AIndexInfo;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.facade.bean.GeneralWorkflowFacade;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutputDMS;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.testsupport.TestApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import play.inject.BindingKey;

/**
 * Completeness check and clean-up of documents by DocumentBeanService as the module builds it.
 */
class DocumentBeanServiceTest {

	private final DocumentBeanService service = TestApplication.instanceOf(DocumentBeanService.class);
	private final DocumentBeanDao beanDao = TestApplication.instanceOf(DocumentBeanDao.class);
	private final DocumentFileDao fileDao = TestApplication.instanceOf(DocumentFileDao.class);
	private final DocumentDetectionDao detectionDao = TestApplication.instanceOf(DocumentDetectionDao.class);

	/**
	 * A null text gives the index no detection unit, so it has no value at all; the source records
	 * where a value came from.
	 */
	private static VarcharIndexInfo index(String id, String text, IndexInfoSource source) {
		return new VarcharIndexInfo(id, 1, id, 1, null, text == null ? null : new DetectionUnitSource(text), DocIndexType.VARCHAR,
				source);
	}

	private static DocIndexExtractor extractor(String id, boolean mandatory) {
		// A VARCHAR script extractor using the id for both its first two arguments; mandatory
		// decides whether a missing value makes the document incomplete.
		return new DocIndexScriptExtractor(id, id, true, mandatory, DocIndexType.VARCHAR, null, null, null);
	}

	private static DocumentBean bean(AIndexInfo... indexes) {
		DocumentBean bean = new DocumentBean();
		// Both the buyer and the third party are set, since a document lacking either is not
		// complete.
		bean.setBuyer(new Buyer(new ObjectId().toHexString(), "buyer", null, false, null, null, null, null, null, null, null));
		bean.setThirdPart(new ThirdPart(new ObjectId().toHexString(), "supplier", null, AThirdPart.THIRD_PART_TYPE.SUPPLIER,
				new ArrayList<>(), "corp", null, null, null, false));
		bean.setFlatDocumentIndexes(new FlatDocumentIndexes(new ArrayList<>(Arrays.asList(indexes))));
		return bean;
	}

	@Test
	void aDocumentIsCompleteWithItsBuyerThirdPartAndEveryMandatoryValue() {
		List<DocIndexExtractor> extractors = Arrays.asList(extractor("NUM", true),
				extractor("REF", false));
		// NUM is mandatory and REF optional in this template.
		Template template = new Template(extractors, DocumentType.INVOICE, "complete", CustomType.BUYER, false, null);

		// An optional index with no value does not stop the document being complete.
		assertTrue(service.checkIsComplete(bean(index("NUM", "F-1", IndexInfoSource.DOCUMENT), index("REF", null, IndexInfoSource.NONE)),
				template));
		// An empty string is treated as missing, just like a null value.
		assertFalse(service.checkIsComplete(bean(index("NUM", "", IndexInfoSource.DOCUMENT)), template));
		assertFalse(service.checkIsComplete(bean(index("NUM", null, IndexInfoSource.NONE)), template));
		// A deduced value is never taken as complete, even on an optional index.
		assertFalse(service.checkIsComplete(bean(index("NUM", "F-1", IndexInfoSource.DOCUMENT), index("REF", "R", IndexInfoSource.DEDUCED)),
				template));
		DocumentBean withoutThirdPart = bean(index("NUM", "F-1", IndexInfoSource.DOCUMENT));
		withoutThirdPart.setThirdPart(null);
		assertFalse(service.checkIsComplete(withoutThirdPart, template));
		// Without a template the document is never complete.
		assertFalse(service.checkIsComplete(bean(index("NUM", "F-1", IndexInfoSource.DOCUMENT)), null));
	}

	/** A stored document with one page image and one page of detections. */
	private DocumentBean withPage(Buyer buyer) throws Exception {
		DocumentBean bean = storedDocument(buyer, DocumentType.INVOICE);
		// One byte is enough: only the presence of the page image is checked.
		File image = File.createTempFile("page", ".png");
		Files.write(image.toPath(), new byte[] { 1 });
		// Saved as page 0 under the bean's file id, which is what images() counts.
		TestApplication.instanceOf(GeneralWorkflowFacade.class).saveImg(image, bean.getFileId(), 0);
		// The page of detections is tied to the document by its bean id, so detectionDao.getById
		// finds it.
		RPage page = new RPage(1, new Rectangle(0, 0, 10, 10), new ArrayList<>(), null, 0);
		page.setBeanID(bean.getId());
		detectionDao.save(page);
		return bean;
	}

	/**
	 * Counts the GridFS files in the DocumentImage bucket whose fileId field matches.
	 */
	private static int images(String fileId) {
		return TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"))
				.getGridFs("DocumentImage").find(new BasicDBObject("fileId", fileId)).size();
	}

	private boolean intact(DocumentBean bean) {
		// Intact means the bean, its file, exactly one page image and its detections are all still
		// stored.
		return beanDao.getByIdWithoutRPages(bean.getId()) != null && fileDao.getById(bean.getFileId()) != null
				&& images(bean.getFileId()) == 1 && detectionDao.getById(bean.getId()).hasNext();
	}

	private boolean goneWithItsData(DocumentBean bean) {
		// Gone means none of the four remains: no bean, no file, no image and no detections.
		return beanDao.getByIdWithoutRPages(bean.getId()) == null && fileDao.getById(bean.getFileId()) == null
				&& images(bean.getFileId()) == 0 && !detectionDao.getById(bean.getId()).hasNext();
	}

	@Test
	void oldAndOrphanDocumentsAreRemovedWithTheirFilesImagesAndDetections() throws Exception {
		Buyer buyer = addBuyer(unique("Clean-up buyer"));
		Buyer otherBuyer = addBuyer(unique("Other clean-up buyer"));
		DocumentBean old = withPage(buyer);
		// GregorianCalendar months start at 0, so this is 10 January 2015.
		old.setLastStageDone(new GregorianCalendar(2015, 0, 10).getTime());
		beanDao.save(old);
		DocumentBean oldOfOther = withPage(otherBuyer);
		// Same date, but another buyer, so a removal limited to the first buyer must keep it.
		oldOfOther.setLastStageDone(old.getLastStageDone());
		beanDao.save(oldOfOther);
		DocumentBean recent = withPage(buyer);
		// This buyer is never saved, so it is not among the active buyers and its document counts
		// as an orphan.
		Buyer missing = new Buyer(new ObjectId().toHexString(), "gone", null, false, null, null, null, null, null, null, null);
		DocumentBean orphan = withPage(missing);
		// Left behind by a document removed earlier.
		DocumentBean removedEarlier = withPage(buyer);
		// Only the bean is removed, which leaves its file, image and detections behind without a
		// document.
		beanDao.removeMultiple(Arrays.asList(removedEarlier.getId()));

		// The day given is included.
		assertEquals(1, service.removeOlderDocument(new GregorianCalendar(2015, 0, 9), buyer.getId()));
		assertTrue(goneWithItsData(old));
		assertTrue(intact(oldOfOther));
		assertTrue(intact(recent));

		// Active buyers are every buyer the DAO returns; the unsaved buyer is not one of them.
		List<String> activeBuyers = list(TestApplication.instanceOf(BuyerDAO.class).getAllBuyers(null)).stream()
				.map(Buyer::getId).collect(Collectors.toList());
		// At least one, since the shared database may hold orphans from other tests.
		assertTrue(service.removeOrphan(activeBuyers) >= 1);
		assertTrue(goneWithItsData(orphan));
		// Data whose bean was already removed is cleaned too, even with no bean left to point to
		// it.
		assertTrue(goneWithItsData(removedEarlier));
		assertTrue(intact(recent));
	}

	@Test
	void aSentDocumentKeepsOnlyItsBean() throws Exception {
		Buyer buyer = addBuyer(unique("Sent buyer"));
		DocumentBean sent = withPage(buyer);
		// A SENT output holding the DMS id "42"; the FAILED one below has no id.
		sent.setOutput(new DocumentOutputDMS("DMS", DocumentOutput.STATE.SENT, "42"));
		beanDao.save(sent);
		DocumentBean failed = withPage(buyer);
		failed.setOutput(new DocumentOutputDMS("DMS", DocumentOutput.STATE.FAILED, null));
		beanDao.save(failed);

		service.removeUnnecessaryDataAroundBean(sent.getId());
		service.removeUnnecessaryDataAroundBean(failed.getId());

		assertNotNull(beanDao.getByIdWithoutRPages(sent.getId()));
		// For the sent document the bean stays but its file, page images and detections are
		// removed, while the failed document keeps everything.
		assertNull(fileDao.getById(sent.getFileId()));
		assertEquals(0, images(sent.getFileId()));
		assertFalse(detectionDao.getById(sent.getId()).hasNext());
		assertTrue(intact(failed));
	}
}
