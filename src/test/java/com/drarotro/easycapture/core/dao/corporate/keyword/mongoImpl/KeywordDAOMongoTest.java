/*
 * Checks that the keyword store keeps one keyword list per buyer, shared by all of that buyer's
 * third parties. Saving a third party's keywords replaces only that third party's earlier entries.
 * An empty list removes them and returns false. The results are read straight from the raw stored
 * record, not through the store's own read methods.
 */
package com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.corporate.keyword.KeywordDAO;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.testsupport.TestApplication;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import play.inject.BindingKey;

/**
 * The keywords of a buyer, one list per buyer shared by its third parties, through KeywordDAO.
 */
class KeywordDAOMongoTest {

	private final KeywordDAO dao = TestApplication.instanceOf(KeywordDAO.class);

	private static Keyword supplier(String keyword, String thirdPartID) {
		return new Keyword(keyword, thirdPartID, AThirdPart.THIRD_PART_TYPE.SUPPLIER);
	}

	/** "keyword@thirdPartID" of each stored keyword of the buyer. */
	private static List<String> stored(String buyerID) throws Exception {
		// The record is read raw from KEYWORDS_COLLECTION by buyerId, so the result shows the
		// stored order of entries and not whatever the DAO's own read methods would return.
		AppMongoDatabase db = TestApplication.instanceOf(new BindingKey<>(AppMongoDatabase.class).qualifiedWith("mongo.db"));
		Map<?, ?> keywords = db.get("KEYWORDS_COLLECTION").findOne("{buyerId: #}", buyerID).as(Map.class);
		return ((List<?>) keywords.get("keywords")).stream().map(k -> ((Map<?, ?>) k).get("keyword") + "@" + ((Map<?, ?>) k).get("thirdPartID"))
				.collect(Collectors.toList());
	}

	@Test
	void theKeywordsOfAThirdPartyReplaceItsOldOnesOnly() throws Exception {
		String buyerID = UUID.randomUUID().toString();
		// A random buyer id keeps this record apart from any other test's data. The blank keyword
		// saved for tp1 here is gone once tp1 is saved again.
		assertTrue(dao.updateBuyerKeyword(buyerID, "tp1", Arrays.asList(supplier("acier", "tp1"), supplier("", "tp1"))));
		assertTrue(dao.updateBuyerKeyword(buyerID, "tp2", Collections.singletonList(supplier("bois", "tp2"))));
		assertTrue(dao.updateBuyerKeyword(buyerID, "tp1", Arrays.asList(supplier("boulons", "tp1"), supplier("écrous #1", "tp1"))));

		// tp2's keyword comes first because tp1's old entries were dropped and its new ones were
		// appended after the entries that were kept.
		assertEquals(Arrays.asList("bois@tp2", "boulons@tp1", "écrous #1@tp1"), stored(buyerID));

		// An empty list removes the third party's keywords and reports nothing added.
		assertFalse(dao.updateBuyerKeyword(buyerID, "tp1", Collections.emptyList()));
		assertEquals(Collections.singletonList("bois@tp2"), stored(buyerID));
	}
}
