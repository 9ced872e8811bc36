/*
 * Checks the general workflow facade against the module's real stores. The first test follows one
 * document through several steps. It saves the PDF, saves a page image in the DocumentImage GridFS
 * bucket, links a bean to the file, then records the OCR result and reads the bean back with and
 * without its pages. The second test checks the similar-document search. Only a document with the
 * same buyer, the same third party and the same trimmed index value is returned, and a null third
 * party gives no match.
 */
package com.drarotro.easycapture.core.facade.bean;

import static com.drarotro.easycapture.core.services.document.DocumentFixtures.addBuyer;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.list;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.pdf;
import static com.drarotro.easycapture.core.services.document.DocumentFixtures.unique;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.gridfs.GridFSDBFile;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexScriptExtractor;
import com.drarotro.easycapture.core.business.flatDetections.DetectionUnitSource;
import com.drarotro.easycapture.core.business.flatDetections.FlatDocumentIndexes;
import com.drarotro.easycapture.core.business.flatDetections.IndexInfoSource;
import com.drarotro.easycapture.core.business.flatDetections.index.VarcharIndexInfo;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.bean.DocumentDetectionDao;
import com.drarotro.easycapture.core.dao.bean.DocumentFileDao;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.DocumentState;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.physical.Rectangle;
import com.drarotro.easycapture.core.model.rdocument.RDocument;
import com.drarotro.easycapture.core.model.rdocument.RPage;
import com.drarotro.easycapture.core.template.CustomType;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.Template;
import com.drarotro.testsupport.TestApplication;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import play.inject.BindingKey;

/**
 * A document stored through GeneralWorkflowFacade as the module builds it: its file, page images,
 * file information and OCR result, then read back; and the search of a similar document.
 */
class GeneralWorkflowFacadeTest {

	private final GeneralWorkflowFacade facade = TestApplication.instanceOf(GeneralWorkflowFacade.class);
	private final DocumentBeanDao beanDao = TestApplication.instanceOf(DocumentBeanDao.class);

	@Test
	void aDocumentIsStoredWithItsFileImagesAndOcrResultAndReadBackWithOrWithoutPages() throws Exception {
		File pdf = pdf(2);
		// saveFile returns the id of the stored file. The stored copy must match the PDF byte for
		// byte and keep its name and content type.
		String fileId = facade.saveFile(pdf);
		DocumentFile file = TestApplication.instanceOf(DocumentFileDao.class).getById(fileId);
		try (InputStream content = file.getContent()) {
			assertArrayEquals(Files.readAllBytes(pdf.toPath()), content.readAllBytes());
		}
		assertEquals("application/pdf", file.getInfo().getContentType());
		assertEquals(pdf.getName(), file.getInfo().getFilename());

		File page = File.createTempFile("page", ".png");
		Files.write(page.toPath(), new byte[] { 1, 2, 3 });
		// saveImg tags the image with the file id and page number. That lets the raw GridFS lookup
		// find it by fileId and read page 1 back.
		DocumentFile image = facade.saveImg(page, fileId, 1);
		GridFSDBFile stored = TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"))
				.getGridFs("DocumentImage").findOne(new BasicDBObject("fileId", fileId));
		assertEquals(image.getId(), stored.getId().toString());
		assertEquals(1, stored.get("page"));
		assertEquals("image/png", stored.getContentType());
		assertEquals(3, stored.getLength());

		DocumentBean bean = new DocumentBean();
		// setFileInformation gives the bean an id and stores it, so it can be found by the file
		// id.
		facade.setFileInformation(bean, pdf.getName(), fileId);
		assertEquals(bean.getId(), beanDao.getByFileId(fileId).getId());

		RDocument document = new RDocument(new Rectangle(0, 0, 100, 100), bean.getId(), 2);
		document.setDocumentDetectionDao(TestApplication.instanceOf(DocumentDetectionDao.class));
		for (int numPage = 1; numPage <= 2; numPage++) {
			// Each page gets the index numPage - 1, so pages 1 and 2 get indexes 0 and 1.
			document.addNewRPage(new RPage(numPage, new Rectangle(0, 0, 100, 100), new ArrayList<>(), null, numPage - 1));
		}
		// ocrDone stores the OCR result on the bean. The read-back shows state HOCR_DONE, 2 pages,
		// page offset 1 and the PDF's file name.
		facade.ocrDone(bean, document);

		DocumentBean read = beanDao.getById(bean.getId());
		assertEquals(DocumentState.HOCR_DONE, read.getState());
		assertEquals(2, read.getNbPage());
		assertEquals(1, read.getPageOffset());
		assertEquals(pdf.getName(), read.getFilename());
		assertEquals(2, read.getRdocument().getPage(2).getNumPage());
		// A bean read without its pages comes back with no detection DAO attached.
		assertNull(beanDao.getByIdWithoutRPages(bean.getId()).getRdocument().getDocumentDetectionDao());
	}

	private static VarcharIndexInfo index(String id, String text) {
		// Builds a VARCHAR index from the document, with the same value as both its id and its
		// label, and text as the detected content.
		return new VarcharIndexInfo(id, 1, id, 1, null, new DetectionUnitSource(text), DocIndexType.VARCHAR, IndexInfoSource.DOCUMENT);
	}

	/**
	 * Saves a bean with the given buyer and third party and a single NUM index holding number.
	 * These are the fields the similar-document search compares.
	 */
	private DocumentBean saved(Buyer buyer, ThirdPart thirdPart, String number) {
		DocumentBean bean = new DocumentBean();
		bean.setBuyer(buyer);
		bean.setThirdPart(thirdPart);
		bean.setFlatDocumentIndexes(new FlatDocumentIndexes(new ArrayList<>(Collections.singletonList(index("NUM", number)))));
		beanDao.save(bean);
		return bean;
	}

	private static ThirdPart supplier(String corporateNumber) {
		// A fresh ObjectId hex string and a unique name keep each supplier apart from others saved
		// in the shared database.
		return new ThirdPart(new ObjectId().toHexString(), unique("supplier"), null, AThirdPart.THIRD_PART_TYPE.SUPPLIER,
				new ArrayList<>(), corporateNumber, null, null, null, false);
	}

	@Test
	void aSimilarDocumentHasTheSameThirdPartAndDuplicateIndexValues() throws Exception {
		Buyer buyer = addBuyer(unique("Similar buyer"));
		ThirdPart supplier = supplier(unique("corp"));
		// Only this bean should match. The F-2 bean differs by number, and the F-1 bean saved next
		// differs by third party.
		DocumentBean first = saved(buyer, supplier, "F-1");
		saved(buyer, supplier, "F-2");
		saved(buyer, supplier(unique("corp")), "F-1");

		DocIndexExtractor number = new DocIndexScriptExtractor("NUM", "number", true, true, DocIndexType.VARCHAR, null, null, null);
		// The template lists THIRDPART_INDEX and BUYER_INDEX. These add the same-third-party and
		// same-buyer conditions to the NUM comparison.
		Template template = new Template(Collections.singletonList(number), null, Arrays.asList("THIRDPART_INDEX", "BUYER_INDEX"),
				DocumentType.INVOICE, "similar", CustomType.BUYER, false, null, false);
		// The new document's value is trimmed before the search.
		FlatDocumentIndexes newIndexes = new FlatDocumentIndexes(new ArrayList<>(Collections.singletonList(index("NUM", " F-1 "))));

		// The list fixture turns the search result into a list, so the ids can be compared in
		// order.
		List<String> similar = list(facade.getSimilarDocument(template, newIndexes, Collections.singletonList(number), supplier, buyer))
				.stream().map(DocumentBean::getId).collect(Collectors.toList());
		assertEquals(Collections.singletonList(first.getId()), similar);
		// A duplicate check on the third party needs one.
		assertTrue(list(facade.getSimilarDocument(template, newIndexes, Collections.singletonList(number), null, buyer)).isEmpty());
	}
}
