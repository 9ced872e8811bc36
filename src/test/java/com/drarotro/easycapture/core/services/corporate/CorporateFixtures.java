package com.drarotro.easycapture.core.services.corporate;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.drarotro.common.utils.ProgressionIndicator;
import com.drarotro.easycapture.core.business.document.builder.DocIndexExtractorImpl;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.Buyer;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.ValueInfo;
import com.drarotro.easycapture.core.model.users.User;
import com.drarotro.easycapture.core.template.DocumentType;
import com.drarotro.easycapture.core.template.TemplateLoader;
import com.drarotro.testsupport.TestApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Buyers, third parties and users of the tests of buyers, third parties and templates. Names are
 * unique, so tests sharing the database do not see each other's data.
 */
public final class CorporateFixtures {

	public static final User USER = new User("parts-tester", "secret");

	private CorporateFixtures() {
	}

	public static String unique(String name) {
		return name + " " + UUID.randomUUID().toString().substring(0, 8);
	}

	/** A buyer added through BuyerService, which copies the generic templates of its types. */
	public static Buyer addBuyer(String name, boolean thirdPartSharable, DocumentType... docTypes) throws Exception {
		Buyer buyer = new Buyer(null, name, null, thirdPartSharable, Arrays.asList(docTypes), null, null, null, null, null, null);
		TestApplication.instanceOf(BuyerService.class).addEditBuyer(buyer, USER);
		return TestApplication.instanceOf(BuyerService.class).getBuyerByID(buyer.getId());
	}

	public static ThirdPart supplier(String buyerID, String name, String corporateNumber, ValueInfo... values) {
		return new ThirdPart(null, name, null, AThirdPart.THIRD_PART_TYPE.SUPPLIER, new ArrayList<>(Arrays.asList(values)),
				corporateNumber, null, null, buyerID, false);
	}

	/** A user whose group forbids the given buyers, read as the database would give it. */
	public static User userForbidding(String... buyerIDs) throws Exception {
		String rights = Arrays.stream(buyerIDs).map(id -> "{\"Identifier\":\"" + id + "\"}").collect(Collectors.joining(","));
		ObjectMapper mapper = new ObjectMapper().setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
		return mapper.readValue("{\"login\":\"restricted\",\"groups\":[{\"name\":\"g\",\"buyerRights\":[" + rights + "]}]}", User.class);
	}

	/** A new index, made from a copy of the invoice number index of the generic template. */
	public static DocIndexExtractorImpl newIndex(String id, String name) throws Exception {
		DocIndexExtractorImpl index = (DocIndexExtractorImpl) TestApplication.instanceOf(TemplateLoader.class).loadIndexesGenericTemplate()
				.getExtractorByID("INVOICE_NUMBER_INDEX");
		index.setId(id);
		index.setDocIndexName(name);
		return index;
	}

	public static <T> List<T> list(Iterable<T> items) {
		return StreamSupport.stream(items.spliterator(), false).collect(Collectors.toList());
	}

	/** Waits until the template job sent to TemplateActor has released the shared indicator. */
	public static void awaitTemplateJob() throws InterruptedException {
		ProgressionIndicator indicator = TestApplication.instanceOf(TemplateLoader.class).getProgressionIndicator();
		long end = System.currentTimeMillis() + 10000;
		while (!indicator.canStart() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		if (!indicator.canStart()) {
			throw new AssertionError("template job still running: " + indicator.getStatus());
		}
	}
}
