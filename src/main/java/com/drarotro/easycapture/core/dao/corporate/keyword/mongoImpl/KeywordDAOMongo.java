package com.drarotro.easycapture.core.dao.corporate.keyword.mongoImpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.corporate.keyword.KeywordDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.part.keyword.Keyword;
import com.drarotro.easycapture.core.model.part.keyword.Keywords;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import play.libs.Json;

/**
 * The implementation of the mongo keywords dao {@link KeywordDAO}
 */
public class KeywordDAOMongo extends GenericMongoDAO<Keywords> implements KeywordDAO {

    /**
     * setup the beans & indexes
     *
     * @param database mongo database
     * @throws UnknownHostException exception when machine can't be reached
     */
    @Inject
    public KeywordDAOMongo(@Named("mongo.db") AppMongoDatabase database) throws UnknownHostException {
        // Every query in this class goes to the "KEYWORDS_COLLECTION" collection, and the index is
        // requested again each time this object is built.
        super(Keywords.class, database, "KEYWORDS_COLLECTION");
        putIndexOnKeywordsCollection();
    }

    private void putIndexOnKeywordsCollection() {
        // Rebuild index
        BasicDBObject keyIndexBuyerId = new BasicDBObject("buyerId", 1);
        // Not unique. It backs the find, findOne and update calls below, which all filter on
        // buyerId.
        BasicDBObject optionIndexBuyerId = new BasicDBObject("name", "OnlyBuyerId");

        getCollection().getDBCollection().createIndex(keyIndexBuyerId, optionIndexBuyerId);
    }

    @Override
    public Keywords getKeywordsByBuyerId(String buyerID) {
        // Returns null when the buyer has no keywords document.
        return getCollection().findOne("{buyerId: #}", buyerID).as(Keywords.class);
    }

    @Override
    public Iterable<Keywords> getKeywordsByBuyerId(List<String> buyerID) {
        return getCollection().find("{buyerId: { $in: #}}", buyerID)
                .as(Keywords.class);
    }

    @Override
    public boolean updateBuyerKeyword(String buyerID, String thirdPartID, List<Keyword> pKeywords) {
        // Delete the third part's keywords of the buyer and re add them
        removeBuyerKeyword(buyerID, thirdPartID);
        // The pull and the add are two separate updates, so a reader between them sees no keywords
        // for this third part. When the cleaned list is empty, the old keywords stay removed and
        // false is returned.
        return addBuyerKeyword(buyerID, thirdPartID, pKeywords);
    }

    private boolean addBuyerKeyword(String buyerID, String thirdPartID, List<Keyword> pKeywords) {
        if (thirdPartID == null || thirdPartID.isEmpty()) {
            return false;
        }

        if (buyerID == null || buyerID.isEmpty()) {
            return false;
        }

        // Never null: a null input gives an empty list.
        List<Keyword> keywords = cleanKeywordList(pKeywords);
        if (keywords == null || keywords.isEmpty()) {
            return false;
        }

        // Update only if element doesn't exist

        // Update buyer keywords if there are already keywords
        int result = getCollection().update("{buyerId: #}", buyerID)
                .with("{ $addToSet: {keywords:{$each: #}}}", keywords).getN();

        // The update counts matched documents, not added elements. An existing buyer document
        // therefore gives a nonzero count even when $addToSet added nothing because every keyword
        // was already present.
        if (result == 0) { // If no document was updated add it to DB
            result = getCollection().save(new Keywords(null, buyerID, keywords)).getN();
        }
        return result > 0;
    }

    /**
     * Cleans keyword list
     * Remove elements in the list which have empty keywords
     *
     * @param keywords list of keywords
     * @return clean list
     */
    private List<Keyword> cleanKeywordList(List<Keyword> keywords) {
        if (keywords == null) {
            return new ArrayList<>();
        }

        // Drops null entries and entries whose keyword is null or empty, and keeps the order of
        // the rest.
        return keywords.stream().filter(k -> k != null && k.getKeyword() != null && !k.getKeyword().isEmpty())
                .collect(Collectors.toList());
    }

    private void removeBuyerKeyword(String buyerID, String thirdPartID) {
        if (thirdPartID == null || thirdPartID.isEmpty()) {
            return;
        }

        if (buyerID == null || buyerID.isEmpty()) {
            return;
        }

        // Pulls from the buyer's keywords array every entry whose thirdPartID matches, leaving
        // other third parts' keywords in place.
        getCollection().update("{buyerId: #}", buyerID)
                .with("{ $pull: { keywords: { thirdPartID: # }}}", thirdPartID);
    }
}
