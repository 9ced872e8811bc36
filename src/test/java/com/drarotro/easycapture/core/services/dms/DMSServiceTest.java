/*
 * Tests the DMS service from the test application against a local DmsServer, started once for the
 * class with fixed credentials. Most tests call configure, which writes the server's address, port
 * and credentials into the stored DMSConfig, and mapInvoiceType, which creates a DMS type, links
 * it to INVOICE and stores the metadata mapping from pushMetadata. sendFileToDMS then works from
 * that stored state. The configuration record and the server are shared by all tests, so a test
 * that points elsewhere or changes a setting restores it in a finally block. Results are checked
 * through the service and against the server's own copy of each document.
 */
package com.drarotro.easycapture.core.services.dms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.SharedVariables;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.export.OBPairValue;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractor;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.dao.bean.DocumentBeanDao;
import com.drarotro.easycapture.core.dao.general.AppInformationDAO;
import com.drarotro.easycapture.core.model.bean.DocIndexType;
import com.drarotro.easycapture.core.model.bean.DocumentBean;
import com.drarotro.easycapture.core.model.bean.DocumentFile;
import com.drarotro.easycapture.core.model.bean.output.DocumentOutput;
import com.drarotro.easycapture.core.model.general.AppInformation;
import com.drarotro.easycapture.core.model.output.ForbiddenCharAction;
import com.drarotro.easycapture.core.model.output.ForbiddenCharProcess;
import com.drarotro.easycapture.core.model.output.dms.CaptureToDMS;
import com.drarotro.easycapture.core.model.output.dms.DMSConfig;
import com.drarotro.easycapture.core.model.output.dms.DMSDocument;
import com.drarotro.easycapture.core.model.output.dms.DMSFolder;
import com.drarotro.easycapture.core.model.output.dms.DMSItem;
import com.drarotro.easycapture.core.model.output.dms.DMSType;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.testsupport.TestApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import play.Application;
import play.Mode;
import play.inject.BindingKey;
import play.inject.guice.GuiceApplicationBuilder;
import play.libs.Json;
import play.test.Helpers;
import stubs.dms.DmsServer;

/**
 * Output to the DMS through the service the module builds, against the DMS stand-in.
 */
class DMSServiceTest {

	/**
	 * Credentials the shared server is started with; configure passes them, or a wrong password,
	 * into the stored configuration.
	 */
	private static final String LOGIN = "capture-ws";
	private static final String PASSWORD = "ws-Pa55";

	/**
	 * One server for the whole class, started in startDms and stopped in stopDms. Nothing here
	 * clears it between tests, so type names get a fresh ObjectId to keep them apart.
	 */
	private static DmsServer server;
	private static IDMSService dms;

	/**
	 * JUnit gives each test method its own temporary folder; pdf() writes its files there.
	 */
	@TempDir
	Path tmp;

	@BeforeAll
	static void startDms() throws Exception {
		dms = TestApplication.instanceOf(IDMSService.class);
		server = DmsServer.start(LOGIN, PASSWORD);
	}

	@AfterAll
	static void stopDms() {
		server.stop();
	}

	/** Points the stored DMS configuration at the server, the way a settings page saves it. */
	private static DMSConfig configure(DmsServer target, String login, String password) {
		// Starting from the stored configuration keeps any DMS types and capture mappings already
		// saved; a new DMSConfig is built only when nothing is stored yet.
		DMSConfig conf = dms.getDBDMSConfig();
		if (conf == null) {
			conf = new DMSConfig();
		}
		conf.setProtocol("http://");
		conf.setAddress("127.0.0.1");
		conf.setPort(String.valueOf(target.getPort()));
		conf.setLogin(login);
		conf.setPassword(password);
		dms.saveDMSConfig(conf, true);
		return conf;
	}

	/** A fresh DMS type mapped to INVOICE, with the index definitions pushed as its metadata. */
	private static List<CaptureToDMS> mapInvoiceType(String typeName) {
		configure(server, LOGIN, PASSWORD);
		// createType returns the DMS id of the new type, which is then paired with INVOICE in the
		// stored configuration.
		String typeId = dms.createType(typeName);
		DMSConfig conf = dms.getDBDMSConfig();
		// This pairing is how a later send of an INVOICE document finds its DMS type through
		// getDmsTypeByType.
		conf.addDmsType(new DMSType(typeId, typeName, DocumentType.INVOICE));
		dms.saveDMSConfig(conf, false);
		// Only two template indexes are given, yet the returned mapping also starts with the buyer
		// and third party, as the mapping test asserts.
		List<DocIndexExtractor> indexes = new ArrayList<>(Arrays.asList(
				new DocIndexExtractorImpl("AMOUNT_ID", "Montant", DocIndexType.NUMERIC, false),
				new DocIndexExtractorImpl("DATE_ID", "Date facture", DocIndexType.DATE, false)));
		// Each returned entry holds the capture field id, the DMS metadata id and the document
		// type; sendFileToDMS needs them stored, so they are added to the configuration below.
		List<CaptureToDMS> mapping = dms.pushMetadata(indexes, DocumentType.INVOICE);
		// The configuration is read again rather than reusing conf, so the mapping is added to
		// what is stored after pushMetadata.
		conf = dms.getDBDMSConfig();
		conf.addCaptureToDMSes(mapping);
		dms.saveDMSConfig(conf, false);
		return mapping;
	}

	/**
	 * Finds the DMS metadata id a capture field was mapped to. A field with no mapping fails the
	 * test with an AssertionError naming it, instead of yielding null.
	 */
	private static String metadataId(List<CaptureToDMS> mapping, String captureField) {
		return mapping.stream().filter(c -> captureField.equals(c.getIdCaptureField())).findFirst()
				.map(CaptureToDMS::getIdDMSMetadata).orElseThrow(() -> new AssertionError("no mapping for " + captureField));
	}

	/**
	 * Writes a one-page empty PDF into the test's temporary folder; its bytes are compared with
	 * what the DMS receives and returns.
	 */
	private File pdf(String name) throws Exception {
		File file = tmp.resolve(name).toFile();
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.save(file);
		}
		return file;
	}

	private static DocumentBean invoice() {
		// A random hex id makes each call a new document; the tests check that the DMS document is
		// named after this id, not after the file name.
		DocumentBean bean = new DocumentBean(new ObjectId().toHexString(), 1, 1, 0);
		bean.setDocumentType(DocumentType.INVOICE);
		bean.setFilename("facture-dms.pdf");
		return bean;
	}

	/**
	 * Index values keyed by capture field id, the same ids as the mapping. Only the amount changes
	 * between calls, so an update can be told from the first send.
	 */
	private static Map<String, String> values(String amount) {
		Map<String, String> values = new HashMap<>();
		values.put("BUYER_INDEX", "ACME");
		values.put("THIRDPART_INDEX", "Fournitures SA");
		values.put("AMOUNT_ID", amount);
		return values;
	}

	/**
	 * Lists one folder and picks the item with the given DMS id. Callers pass either null or the
	 * root folder to search the top level.
	 */
	private static Optional<DMSItem> item(DMSFolder folder, String id) {
		return dms.getContentOfDMSFolder(folder).stream().filter(i -> id.equals(i.getIDDMS())).findFirst();
	}

	@Test
	void theConfigurationIsStoredWithTheDataKeyAndReadBackInClear() {
		configure(server, LOGIN, PASSWORD);

		// Reads the raw stored record directly, bypassing the service, to see what is actually
		// written to the database.
		AppMongoDatabase db = TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"));
		@SuppressWarnings("unchecked")
		Map<String, Object> stored = db.get("DMSConfig").findOne().as(Map.class);
		// The stored password differs from the clear one, but decrypting it with the application's
		// data key gives it back, so it is encrypted, not replaced.
		assertNotEquals(PASSWORD, stored.get("password"));
		assertEquals(true, stored.get("crypted"));
		assertEquals(PASSWORD, SharedVariables.getInstance().getDataCrypto().decrypt((String) stored.get("password")));

		DMSConfig back = dms.getDBDMSConfig();
		assertEquals(PASSWORD, back.getPassword());
		// The configuration the service returns holds the clear password, so its crypted flag is
		// false.
		assertFalse(back.getCrypted());
		assertEquals(String.valueOf(server.getPort()), back.getPort());
		assertEquals(LOGIN, back.getLogin());

		// A restarted program hands the stored configuration to its DMS service.
		Application restarted = new GuiceApplicationBuilder().in(Mode.TEST).build();
		try {
			// The new application is given no DMS settings, so a successful check shows its
			// service reads the stored configuration and decrypts the password at start.
			assertTrue(restarted.injector().instanceOf(IDMSService.class).checkConnexion());
		} finally {
			// Stopped in finally so the extra application is shut down even when the assertion
			// fails.
			Helpers.stop(restarted);
		}
	}

	@Test
	void theConnectionIsCheckedWithTheCredentialsAndItsStatusIsCached() throws Exception {
		// A second server, so stopping it does not disturb the shared one the other tests use.
		DmsServer other = DmsServer.start(LOGIN, PASSWORD);
		try {
			configure(other, LOGIN, PASSWORD);
			assertTrue(dms.checkConnexion());
			// Stopped while the cached status is still fresh, so the next plain check answers from
			// the cache.
			other.stop();
			// Still within the cache time: the server is not asked again.
			assertTrue(dms.checkConnexion());
			// The cast reaches checkConnexion(true), which is expected to ask the server despite
			// the cache and so sees it stopped.
			assertFalse(((DMSService) dms).checkConnexion(true));

			// Same server with a wrong password: the check fails and that failure is what gets
			// cached.
			configure(server, LOGIN, "not-" + PASSWORD);
			assertFalse(dms.checkConnexion());
			configure(server, LOGIN, PASSWORD);
			// A cached failure is checked again at once.
			assertTrue(dms.checkConnexion());
		} finally {
			// Also reached when an assertion fails before the earlier stop, so the second server
			// never outlives the test.
			other.stop();
			// Puts the shared server and correct credentials back in the stored configuration for
			// the tests that follow.
			configure(server, LOGIN, PASSWORD);
		}
	}

	@Test
	void documentTypesAreMappedAndTheirIndexesPushedAsMetadata() {
		String typeName = "Facture " + new ObjectId();
		List<CaptureToDMS> mapping = mapInvoiceType(typeName);

		DMSType type = dms.getDMSTypes().stream().filter(t -> typeName.equals(t.getName())).findFirst().orElseThrow(AssertionError::new);
		// The type as listed by the DMS carries EMPTY; its link to INVOICE is kept only in the
		// stored configuration, checked at the end of this test.
		assertEquals(DocumentType.EMPTY, type.getDocType());

		// The buyer and third party come first, then the template's indexes, each with its DMS id.
		assertEquals(Arrays.asList("BUYER_INDEX", "THIRDPART_INDEX", "AMOUNT_ID", "DATE_ID"),
				mapping.stream().map(CaptureToDMS::getIdCaptureField).collect(Collectors.toList()));
		// Entry 2 is AMOUNT_ID; the returned mapping keeps NUMERIC as declared by the extractor.
		assertEquals(DocIndexType.NUMERIC, mapping.get(2).getType());
		assertTrue(mapping.stream().allMatch(c -> c.getIdDMSMetadata() != null && c.getDocType() == DocumentType.INVOICE));

		// Metadata read back from the DMS for the new type; "Acheteur" and "Tiers" are the buyer
		// and third-party metadata placed first.
		List<CaptureToDMS> read = dms.getMetadatas(type.getIdType(), DocumentType.INVOICE);
		assertEquals(Arrays.asList("Acheteur", "Tiers", "Montant", "Date facture"),
				read.stream().map(CaptureToDMS::getNameDMSMetadata).collect(Collectors.toList()));
		// NUMERIC is pushed as DECIMAL: the DMS side keeps its own type.
		assertEquals(DocIndexType.DECIMAL, read.get(2).getType());
		assertEquals(DocIndexType.DATE, read.get(3).getType());

		// The mapping is stored with the configuration.
		DMSConfig stored = dms.getDBDMSConfig();
		assertEquals(type.getIdType(), stored.getDmsTypeByType(DocumentType.INVOICE).getIdType());
		// Both ids come from one push, so the stored mapping and the returned one must name the
		// same DMS metadata for AMOUNT_ID.
		assertEquals(metadataId(mapping, "AMOUNT_ID"), metadataId(stored.getCaptureToDMSes(), "AMOUNT_ID"));
	}

	@Test
	void aDocumentIsCreatedWithItsChecksumThenUpdatedAndItsOutputStored() throws Exception {
		List<CaptureToDMS> mapping = mapInvoiceType("Facture " + new ObjectId());
		File pdf = pdf("facture.pdf");
		DocumentBean bean = invoice();

		// A successful send returns true and records a SENT output, with the new DMS id, on the
		// bean itself.
		assertTrue(dms.sendFileToDMS(pdf, bean, values("12.50")));
		assertEquals(DocumentOutput.STATE.SENT, bean.getDMSOutput().getState());
		String id = bean.getDMSOutput().getIdDMSDocument();
		DmsServer.Document sent = server.getDocument(id);
		assertEquals(bean.getId(), sent.getName());
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), sent.getContent());
		// The checksum the DMS received equals the SHA-1 of the file's bytes.
		assertEquals(DataUtil.generateSHA1FromBytes(Files.readAllBytes(pdf.toPath())), sent.getSha1());
		// The document gets the DMS type stored for INVOICE by mapInvoiceType.
		assertEquals(dms.getDBDMSConfig().getDmsTypeByType(DocumentType.INVOICE).getIdType(), sent.getTypeId());
		assertEquals("12.50", sent.getMetadata().get(metadataId(mapping, "AMOUNT_ID")));
		assertEquals("ACME", sent.getMetadata().get(metadataId(mapping, "BUYER_INDEX")));

		// Sent again: the same DMS document gets the new values, its file stays.
		assertTrue(dms.sendFileToDMS(pdf, bean, values("99.00")));
		// Because the bean already holds a DMS id, this second send updates that document instead
		// of creating another.
		assertEquals(id, bean.getDMSOutput().getIdDMSDocument());
		assertEquals("99.00", server.getDocument(id).getMetadata().get(metadataId(mapping, "AMOUNT_ID")));
		assertEquals(sent.getSha1(), server.getDocument(id).getSha1());

		// The output is kept with the document.
		DocumentBeanDao beans = TestApplication.instanceOf(DocumentBeanDao.class);
		// Saving and reloading through the DAO checks that the DMS output is persisted with the
		// bean, not just held in memory.
		beans.save(bean);
		DocumentBean stored = beans.getById(bean.getId());
		assertEquals(DocumentOutput.STATE.SENT, stored.getDMSOutput().getState());
		assertEquals(id, stored.getDMSOutput().getIdDMSDocument());
	}

	@Test
	void aRefusedDocumentIsRecordedAsFailedAndKeepsItsDmsId() throws Exception {
		List<CaptureToDMS> mapping = mapInvoiceType("Facture " + new ObjectId());
		File pdf = pdf("refusee.pdf");

		// The buyer is mandatory in the DMS: without it the DMS refuses the document.
		DocumentBean refused = invoice();
		Map<String, String> noBuyer = values("1.00");
		noBuyer.remove("BUYER_INDEX");
		// The mapping puts the buyer first; with it left out the DMS refuses the document, so the
		// call returns false.
		assertFalse(dms.sendFileToDMS(pdf, refused, noBuyer));
		assertEquals(DocumentOutput.STATE.FAILED, refused.getDMSOutput().getState());
		// No DMS document was created, so no id is recorded, and none named after the bean appears
		// at the top level.
		assertNull(refused.getDMSOutput().getIdDMSDocument());
		assertTrue(dms.getContentOfDMSFolder(null).stream().noneMatch(i -> refused.getId().equals(i.getName())));

		// A refused update keeps the link to the DMS document.
		DocumentBean bean = invoice();
		// A first successful send gives the bean a DMS id, so the next send is an update.
		assertTrue(dms.sendFileToDMS(pdf, bean, values("5.00")));
		String id = bean.getDMSOutput().getIdDMSDocument();
		Map<String, String> emptyBuyer = values("6.00");
		// An empty buyer value is refused just as a missing one is.
		emptyBuyer.put("BUYER_INDEX", "");
		assertFalse(dms.sendFileToDMS(pdf, bean, emptyBuyer));
		assertEquals(DocumentOutput.STATE.FAILED, bean.getDMSOutput().getState());
		// The failed update keeps the earlier id, and the DMS still holds the first amount, 5.00,
		// not 6.00.
		assertEquals(id, bean.getDMSOutput().getIdDMSDocument());
		assertEquals("5.00", server.getDocument(id).getMetadata().get(metadataId(mapping, "AMOUNT_ID")));
	}

	@Test
	void onlyTheMetadataOfTheDocumentTypeAreSent() throws Exception {
		List<CaptureToDMS> invoiceMapping = mapInvoiceType("Facture " + new ObjectId());
		// A sales invoice type whose amount index has the same capture id.
		String salesName = "Vente " + new ObjectId();
		String salesId = dms.createType(salesName);
		DMSConfig conf = dms.getDBDMSConfig();
		// A second DMS type, linked to SALES_INVOICE, whose mapping reuses the capture id
		// AMOUNT_ID.
		conf.addDmsType(new DMSType(salesId, salesName, DocumentType.SALES_INVOICE));
		dms.saveDMSConfig(conf, false);
		List<CaptureToDMS> salesMapping = dms.pushMetadata(new ArrayList<>(Collections.singletonList(
				new DocIndexExtractorImpl("AMOUNT_ID", "Montant vente", DocIndexType.DECIMAL, false))), DocumentType.SALES_INVOICE);
		conf = dms.getDBDMSConfig();
		conf.addCaptureToDMSes(salesMapping);
		dms.saveDMSConfig(conf, false);

		DocumentBean bean = invoice();
		// invoice() is an INVOICE, so only the INVOICE mapping applies even though both mappings
		// contain AMOUNT_ID.
		assertTrue(dms.sendFileToDMS(pdf("type.pdf"), bean, values("7.00")));
		Map<String, String> sent = server.getDocument(bean.getDMSOutput().getIdDMSDocument()).getMetadata();
		assertEquals("7.00", sent.get(metadataId(invoiceMapping, "AMOUNT_ID")));
		// The sales metadata id is absent: entries are chosen by document type, not by capture
		// field id alone.
		assertFalse(sent.containsKey(metadataId(salesMapping, "AMOUNT_ID")));
	}

	@Test
	void aSentDocumentIsListedDownloadedAndRenderedAsAnImage() throws Exception {
		mapInvoiceType("Facture " + new ObjectId());
		File pdf = pdf("browse.pdf");
		DocumentBean bean = invoice();
		assertTrue(dms.sendFileToDMS(pdf, bean, values("3.00")));
		String id = bean.getDMSOutput().getIdDMSDocument();

		// A document sent without a folder is found when the top level is listed with a null
		// folder, and it is listed as a DMSDocument.
		DMSItem listed = item(null, id).orElseThrow(AssertionError::new);
		assertTrue(listed instanceof DMSDocument);
		assertEquals(bean.getId(), listed.getName());

		// The download is a local file whose bytes must equal the PDF that was sent.
		File downloaded = dms.getFileFromDMS((DMSDocument) listed);
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(downloaded.toPath()));

		// Page numbers are passed as strings; the PDF has one page, so "0" is that page, rendered
		// as a PNG.
		DocumentFile page = dms.getPageImg(bean, "0");
		assertEquals("image/png", page.getInfo().getContentType());
		BufferedImage image = ImageIO.read(page.getContent());
		assertTrue(image.getWidth() > 0);

		// An id the DMS does not know gives null rather than an exception.
		assertNull(dms.getFileFromDMS(new DMSDocument("no-such-" + id, "absent")));
	}

	@Test
	void foldersAreCreatedRenamedAndItemsMovedAndDeleted() throws Exception {
		AppInformationDAO appInformationDAO = TestApplication.instanceOf(AppInformationDAO.class);
		AppInformation appInformation = appInformationDAO.getAppInformation();
		ForbiddenCharProcess previous = appInformation.getForbiddenCharProcess();
		// Replaces each of "/", "&" and "%" with "_" in names sent to the DMS output. The setting
		// is shared application data, so the previous one is restored in finally.
		appInformation.setForbiddenCharProcess(new ForbiddenCharProcess(ForbiddenCharAction.REPLACE,
				Collections.singletonList(new OBPairValue<>(ForbiddenCharProcess.DMS_OUTPUT, true)), "/&%", "_"));
		appInformationDAO.save(appInformation);
		try {
			mapInvoiceType("Facture " + new ObjectId());
			String unique = new ObjectId().toHexString();
			User user = new User("organiser-" + unique, "pw");
			// Folder standing for the server's root, built from its fixed id.
			DMSFolder root = new DMSFolder(DmsServer.ROOT_ID, "root");

			DMSFolder folder = dms.createFolder(root, "Clients/2024 & co " + unique, user);
			// Worked example: "/" and "&" each become "_", so "Clients/2024 & co X" turns into
			// "Clients_2024 _ co X"; the spaces stay.
			assertEquals("Clients_2024 _ co " + unique, folder.getName());
			assertEquals(folder.getName(), item(root, folder.getIDDMS()).get().getName());

			// Renaming applies the same rule: "Archives%X" is stored as "Archives_X".
			assertTrue(dms.renameDMSItem(folder, "Archives%" + unique, user) != null);
			assertEquals("Archives_" + unique, item(root, folder.getIDDMS()).get().getName());

			File pdf = pdf("organise.pdf");
			DocumentBean first = invoice();
			DocumentBean second = invoice();
			assertTrue(dms.sendFileToDMS(pdf, first, values("1.00")));
			assertTrue(dms.sendFileToDMS(pdf, second, values("2.00")));
			DMSDocument firstDoc = new DMSDocument(first.getDMSOutput().getIdDMSDocument(), first.getId());
			DMSDocument secondDoc = new DMSDocument(second.getDMSOutput().getIdDMSDocument(), second.getId());

			assertTrue(dms.moveFiles(folder, Collections.singletonList(firstDoc)));
			assertTrue(item(folder, firstDoc.getIDDMS()).isPresent());
			// A move takes the document out of the root, so it is listed only in the target
			// folder.
			assertFalse(item(root, firstDoc.getIDDMS()).isPresent());

			// A document moved next to one of the same name is renamed "name (1)".
			assertEquals(first.getId(), dms.renameDMSItem(secondDoc, first.getId(), null).getName());
			assertTrue(dms.moveFiles(folder, Collections.singletonList(secondDoc)));
			// Since the folder already holds that name, the moved document is stored as "name
			// (1)".
			assertEquals(first.getId() + " (1)", item(folder, secondDoc.getIDDMS()).get().getName());

			// Deleting through the bean removes the DMS document it points to, from the folder and
			// from the server.
			dms.deleteDocument(first);
			assertFalse(item(folder, firstDoc.getIDDMS()).isPresent());
			assertNull(server.getDocument(firstDoc.getIDDMS()));
		} finally {
			// The setting is read again before the previous value is put back and saved.
			appInformation = appInformationDAO.getAppInformation();
			appInformation.setForbiddenCharProcess(previous);
			appInformationDAO.save(appInformation);
		}
	}

	@Test
	void aDocumentIsReadBackFromItsJson() {
		// A JSON round trip keeps the DMS id, the name and the breadcrumb list.
		DMSDocument read = Json.fromJson(Json.toJson(new DMSDocument("doc-7", "facture.pdf", Arrays.asList("Clients", "2024"))), DMSDocument.class);
		assertEquals("doc-7", read.getIDDMS());
		assertEquals("facture.pdf", read.getName());
		assertEquals(Arrays.asList("Clients", "2024"), read.getBreadCrumb());
	}
}
