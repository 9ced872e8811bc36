/*
 * Stores a two-page PDF, has ThumbnailService make its page previews, then reads the DocumentImage
 * GridFS files tagged with the stored file id. It checks that there is exactly one decodable image
 * for each page, numbered 0 and 1.
 */
package com.drarotro.easycapture.core.services.thumbnail;

import static com.drarotro.easycapture.core.services.document.DocumentFixtures.pdf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;
import com.mongodb.gridfs.GridFSDBFile;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.facade.bean.GeneralWorkflowFacade;
import com.drarotro.testsupport.TestApplication;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import play.inject.BindingKey;

/**
 * Page thumbnails of a stored PDF, made by ThumbnailService as the module builds it.
 */
class ThumbnailServiceTest {

	@Test
	void eachPageOfAStoredPdfGetsAnImageUnderTheFileId() throws Exception {
		File pdf = pdf(2);
		// The id returned here is the tag that the previews are stored and found under.
		String fileId = TestApplication.instanceOf(GeneralWorkflowFacade.class).saveFile(pdf);

		assertTrue(TestApplication.instanceOf(ThumbnailService.class).generatePreviews(pdf, 2, fileId));

		List<GridFSDBFile> images = TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"))
				.getGridFs("DocumentImage").find(new BasicDBObject("fileId", fileId));
		// The page numbers are sorted, so the check does not depend on the order find returns them
		// in.
		assertEquals(List.of(0, 1), images.stream().map(i -> (Integer) i.get("page")).sorted().collect(Collectors.toList()));
		for (GridFSDBFile image : images) {
			try (InputStream content = image.getInputStream()) {
				// ImageIO.read gives null when no reader recognises the bytes, so a non-null
				// result means a decodable image.
				assertNotNull(ImageIO.read(content));
			}
		}
	}
}
