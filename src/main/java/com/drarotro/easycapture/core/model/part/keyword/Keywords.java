/*
 * Holds the keyword list of one buyer as stored in the database; Jongo reads it through the JSON
 * creator, which keeps the id, buyer id and list references as given.
 */
package com.drarotro.easycapture.core.model.part.keyword;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import org.jongo.marshall.jackson.oid.MongoId;
import org.jongo.marshall.jackson.oid.MongoObjectId;

/**
 * The keywords of one buyer, each linked to one of its third parties.
 */
public class Keywords {

    /**
     * Jongo stores this string as the MongoDB ObjectId in the _id field, read back through the
     * "_id" creator property.
     */
    @MongoObjectId
    @MongoId
    private String id;

    private String buyerId;

    private List<Keyword> keywords;

    @JsonCreator
    public Keywords(@JsonProperty("_id") String id,
                    @JsonProperty("buyerId") String buyerId,
                    @JsonProperty("keywords") List<Keyword> keywords) {
        this.id = id;
        this.buyerId = buyerId;
        this.keywords = keywords;
    }
}
