package com.drarotro.easycapture.core.services.document;

import com.drarotro.easycapture.core.dao.user.UserDAO;
import com.drarotro.easycapture.core.facade.bean.GeneralWorkflowFacade;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.users.Group;
import com.drarotro.easycapture.core.model.users.Rights.ActionRight;
import com.drarotro.easycapture.core.model.users.Rights.PageRight;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.services.corporate.BuyerService;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.testsupport.TestApplication;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

/**
 * Buyers, users, PDF files and stored documents of the document and export tests. Names are
 * unique, so tests sharing the database do not see each other's data.
 */
public final class DocumentFixtures {

	private DocumentFixtures() {
	}

	public static String unique(String name) {
		return name + "-" + UUID.randomUUID().toString().substring(0, 8);
	}

	public static <T> List<T> list(Iterable<T> items) {
		return StreamSupport.stream(items.spliterator(), false).collect(Collectors.toList());
	}

	/** A saved user with one group: the group's page and action rights are the ones it refuses. */
	public static User user(PageRight.PAGE_RIGHT refusedPage, ActionRight.ACTION_RIGHT refusedAction) {
		Group group = new Group(unique("group"), false);
		if (refusedPage != null) {
			group.add(new PageRight(refusedPage));
		}
		if (refusedAction != null) {
			group.add(new ActionRight(refusedAction));
		}
		User user = new User(unique("user"), "secret");
		user.addGroup(group);
		TestApplication.instanceOf(UserDAO.class).save(user);
		return user;
	}

	/** A buyer added through BuyerService. */
	public static Buyer addBuyer(String name) throws Exception {
		Buyer buyer = new Buyer(null, name, null, false, Collections.singletonList(DocumentType.INVOICE), null, null, null,
				null, null, null);
		BuyerService service = TestApplication.instanceOf(BuyerService.class);
		service.addEditBuyer(buyer, new User("docs-tester", "secret"));
		return service.getBuyerByID(buyer.getId());
	}

	/** A PDF of blank A4 pages in a new temporary folder. */
	public static File pdf(int pages) throws IOException {
		File pdf = Files.createTempDirectory("docs").resolve(unique("scan") + ".pdf").toFile();
		try (PDDocument document = new PDDocument()) {
			for (int i = 0; i < pages; i++) {
				document.addPage(new PDPage(PDRectangle.A4));
			}
			document.save(pdf);
		}
		return pdf;
	}

	/** A document of the buyer whose one-page PDF is stored, saved through the facade. */
	public static DocumentBean storedDocument(Buyer buyer, DocumentType type) throws IOException {
		GeneralWorkflowFacade facade = TestApplication.instanceOf(GeneralWorkflowFacade.class);
		File pdf = pdf(1);
		DocumentBean bean = new DocumentBean();
		bean.setBuyer(buyer);
		bean.setDocumentType(type);
		facade.setFileInformation(bean, pdf.getName(), facade.saveFile(pdf));
		return bean;
	}
}
