package com.drarotro.easycapture.core.dao.corporate.mongoImpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.corporate.BuyerDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.bean.AdditionalInformation;
import com.drarotro.easycapture.core.model.part.Buyer;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.jongo.Update;

import play.libs.Json;

public class BuyerDAOMongo extends GenericMongoDAO<Buyer> implements BuyerDAO {

    @Inject
    public BuyerDAOMongo(@Named("mongo.db") AppMongoDatabase database)
            throws UnknownHostException {
        super(Buyer.class, database, "BUYERS_COLLECTION");
    }

    @Override
    public Buyer getBuyerById(String id) throws DaoDatabaseException {
        return getCollection().findOne(new ObjectId(id)).as(Buyer.class);
    }

    @Override
    //Get All non forbidden buyers
    public Iterable<Buyer> getAllBuyers(List<String> pForbiddenBuyers)
            throws DaoDatabaseException {

        List<String> andRequest = new ArrayList<String>();
        List<Object> parameters = new ArrayList<Object>();
        // Buyers with no status field are treated as active, so documents lacking it still match.
        andRequest.add("{ $or:[ {status :\"" + Buyer.STATUS_CORPORATE.ACTIVE.name() + "\"},{status: {$exists: false}}]}");

        if (pForbiddenBuyers != null && !pForbiddenBuyers.isEmpty()) {

            // _id is stored as an ObjectId, so plain strings would never match; an id that is not
            // a valid ObjectId string throws IllegalArgumentException here.
            List<ObjectId> forbiddenBuyers = pForbiddenBuyers.stream()
                    .map(ObjectId::new)
                    .collect(Collectors.toList());

            // Each '#' is bound to the parameters list by position, so a clause and its parameter
            // must be added together.
            andRequest.add("{\"_id\": { $nin: #}}");
            parameters.add(forbiddenBuyers);
        }

        // With forbidden ids the query is {$and:[{status clause},{_id:{$nin:#}}]}; without them,
        // $and holds only the status clause.
        String query = "{$and:[" + String.join(",", andRequest) + "]}";

        return getCollection()
                .find(query, parameters.toArray())
                .sort(String.valueOf(new BasicDBObject("name", 1)))
                .as(Buyer.class);
    }


    @Override
    public Iterable<Buyer> getShareableBuyers() {
        return getCollection()
                .find("{$and:[{thirdPartSharable: true},{ $or:[ {status :\"" + Buyer.STATUS_CORPORATE.ACTIVE.name() + "\"},{status: {$exists: false}}]}]}")
                .sort(String.valueOf(new BasicDBObject("name", 1)))
                .as(Buyer.class);
    }

    @Override
    public void removeBuyer(Buyer bean) throws DaoDatabaseException {
        // Removal is a soft delete: the buyer is set to STANDBY and stays in the collection until
        // removeInactive deletes it.
        if (bean.getId() == null) {
            throw new DaoDatabaseException("Can't suppr a null id");
        } else {
            updateBuyerStatus(bean.getId(), Buyer.STATUS_CORPORATE.STANDBY);
        }
    }

    /**
     *   Update the buyer status
     * @param id buyer id to change
     * @param status_corporate new status to apply
     * @return boolean if the status was correctly updated
     */
    private boolean updateBuyerStatus(String id, Buyer.STATUS_CORPORATE status_corporate) {
        // True only if a document with this id matched.
        return getCollection().update(new ObjectId(id)).with("{$set : {status: \"" + status_corporate.name() + "\"}}").getN() > 0;
    }

    @Override
    public void saveBuyer(Buyer pBuyer) throws DaoDatabaseException {
        pBuyer.cleanInputWay();
        getCollection().save(pBuyer);
    }

    @Override
    public Buyer getBuyerByName(String name) {
        // The status must be ACTIVE here; a buyer with no status field does not match, unlike in
        // getAllBuyers.
        Buyer result = getCollection().findOne("{name: #, status: \"" + Buyer.STATUS_CORPORATE.ACTIVE + "\"}", name).as(Buyer.class);

        return result;
    }

    @Override
    public Buyer getBuyerbyID(String id) {
        return getByID(id);
    }

    @Override
    public Buyer getOneBuyer() throws UnknownHostException {

        return getCollection().findOne().as(Buyer.class);
    }

	@Override
	public void updateAdditionalInfosFromValidationBean(Buyer buyer) {

		Buyer otherBuyer = getCollection().findOne("{_id: {$ne: #}}", new ObjectId(buyer.getId())).as(Buyer.class);

		for (AdditionalInformation info : buyer.getAdditionalInformations()) {
			// The value is reset before the information is copied to other buyers
			info.setValue("");

			JsonNode json = Json.toJson(info);

			// add the AdditionalInformation to every buyer that doesn't have it yet
			getCollection().update("{ \"additionalInformations.id\" : {$ne : #} }", String.valueOf(info.getId())).multi().with("{ $addToSet: {additionalInformations: #}}", json);

		}

		// Default infos are found, all default infos are tested against the current validation profile
		// if it does not exist anymore, it is destroyed from other validation profiles
		if (otherBuyer != null && otherBuyer.getAdditionalInformations() != null) {

			for (AdditionalInformation infoOther : otherBuyer.getAdditionalInformations()) {

				// Check if the AdditionalInformation is available in the new information
				if (buyer.getAdditionalInformations().stream().noneMatch(e -> e.getId().equals(infoOther.getId()))) {
					// The empty filter with multi() pulls the information from every buyer, not
					// just otherBuyer.
					getCollection().update("{}").multi().with("{ $pull: { \"additionalInformations\": { id: # }}} ", String.valueOf(infoOther.getId()));
				}
			}
		}
	}

    @Override
    public int deleteAssociatedTemplate(String buyerID, String associatedTemplateID) {
        if (buyerID == null) {
            return 0;
        }
        Update update = getCollection().update("{}");

        // The generic constant applies the pull to every buyer; any other value must be a valid
        // ObjectId string.
        if(!buyerID.equals("CAPTURE_GENERIC_CONSTANT")) {
             update = getCollection().update(new ObjectId(buyerID));
        }

        int n =  update.multi()
                .with("{ $pull: { \"detailsTemplates\": { parentID: # }}} ", associatedTemplateID)
                .getN();
        return n;
    }

    @Override
    public int removeInactive() {

        // Hard delete of every soft-deleted buyer; returns how many were removed.
        return getCollection().remove("{\"status\": \"" + Buyer.STATUS_CORPORATE.STANDBY.name() + "\"}").getN();

    }
}
