/*
 * Persists third parts in THIRDPART_COLLECTION, each tied to a buyer through its buyerID field and
 * typed by partType. Most lookups count a third part as live when its status is ACTIVE or missing.
 * removeThirdPart and updateThirdPartStatusByBuyer only change status, while removeInactive and
 * removeOrphan do the actual deletes. Queries are JSON strings whose # placeholders are bound, in
 * order, to parameter arrays built alongside them, so clause order and parameter order must stay
 * aligned. The indexes created at construction back the buyer/number lookups, the status and
 * template filters and the $text search.
 */
package com.drarotro.easycapture.core.dao.corporate.mongoImpl;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mongodb.BasicDBObject;
import com.drarotro.common.Constant;
import com.drarotro.common.db.AppMongoDatabase;
import com.drarotro.common.utils.DataUtil;
import com.drarotro.easycapture.core.accounting.accounts.Account;
import com.drarotro.easycapture.core.accounting.accounts.personal.PersonalAccount;
import com.drarotro.easycapture.core.dao.bean.DaoDatabaseException;
import com.drarotro.easycapture.core.dao.corporate.ThirdPartDAO;
import com.drarotro.easycapture.core.dao.mongoDAO.GenericMongoDAO;
import com.drarotro.easycapture.core.model.Autocomplete;
import com.drarotro.easycapture.core.model.part.AThirdPart;
import com.drarotro.easycapture.core.model.part.ThirdPart;
import com.drarotro.easycapture.core.model.part.value.DetectedValueInfo;
import com.drarotro.easycapture.core.template.DocumentType;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.bson.types.ObjectId;
import org.jongo.Aggregate;
import org.jongo.Find;
import org.jongo.Update;

public class ThirdPartDAOMongo extends GenericMongoDAO<ThirdPart> implements
		ThirdPartDAO {

	@Inject
    public ThirdPartDAOMongo(@Named("mongo.db") AppMongoDatabase database)
			throws UnknownHostException {
        super(ThirdPart.class, database, "THIRDPART_COLLECTION");
		// Indexes are set up right after the collection is bound, before any query runs through
		// this instance.
		putIndexOnThirdPartCollection();
	}

	@Override
	public ThirdPart getThirdPartTemplateById(String id) throws DaoDatabaseException {
		// Parses the id as an ObjectId and applies no status filter.
		return getCollection().findOne(new ObjectId(id)).as(ThirdPart.class);
	}

	@Override
	public ThirdPart getThirdPartByBuyerIdAndPersonalAccountNumber(String buyerId, String pPersonalAccountNumber) {
		// The personal account number is matched against corporateNumber, the pair covered by the
		// BuyerIDCorporateName index.
		return getCollection().findOne("{buyerID : #, corporateNumber: #}", buyerId, pPersonalAccountNumber).as(ThirdPart.class);
	}

	@Override
	public Iterable<ThirdPart> getAllThirdPartsWithoutSort() {
		return getCollection()
				.find()
				.as(ThirdPart.class);
	}

	@Override
	public long countThirdPartsByBuyerID(String buyerID) {
		return getCollection().count("{buyerID : #}", buyerID);
	}

	@Override
	public Iterable<ThirdPart> getAllThirdPartsByBuyerIDWithoutSort(
			String BuyerID) {
		return getCollection()
				.find("{buyerID : #}", BuyerID)
				.as(ThirdPart.class);
	}

	/**
	 * Warning, partType is required to get all ThirdParts
	 * */
	@Override
	public Iterable<ThirdPart> getThirdPartsByBuyer(
			String buyerId, int limit, int page, AThirdPart.THIRD_PART_TYPE partType)
			throws DaoDatabaseException {
		// partType is inlined by name, so a null type throws before any query runs. The status
		// rule keeps third parts that are ACTIVE or have no status.
		Find findQuery = getCollection()
				.find("{buyerID : #, partType : \""
						+ partType.name()
						+ "\", $or:[ {status :\"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"},{status: {$exists: false}}]}", buyerId)
				.sort("{name: 1}");

		// Paging applies only when both values are non-negative. For example, limit 20 and page 3
		// skip 60 and return at most 20 documents. A negative value returns every match, and in
		// MongoDB a limit of 0 leaves the result unbounded.
		if (limit >= 0 && page >= 0) {
			findQuery.limit(limit);
			findQuery.skip(page * limit);
		}

		return findQuery.as(ThirdPart.class);
	}

	@Override
	public Iterable<ThirdPart> getThirdPartsByBuyer(
			String buyerId) throws DaoDatabaseException {
		// Returns every third part of the buyer, whatever its type or status.
		return getCollection()
				.find("{buyerID : #}", buyerId)
				.as(ThirdPart.class);
	}

	@Override
	public Iterable<ThirdPart> getThirdpartsFromAccount(String buyerID,
			Account account, boolean getOnlyActive) {
		// Parameters are appended in the same order as the # markers in find: buyerID, then the
		// account number, then the personal account number when present.
		List<Object> parameters = new ArrayList<>();
		String find = "{\"buyerID\" : #"
				+ ",\"templateAccountEntry.listAccountOrdered.account.accountNumber\": #";
		parameters.add(buyerID);
		// Account numbers are compared as strings, so the stored value must also be a string for
		// the match to succeed.
		parameters.add(String.valueOf(account.getAccountNumber()));

		if (getOnlyActive) {
			// With getOnlyActive set, only an explicit ACTIVE status matches, and a missing status
			// is excluded, unlike most other lookups here.
			find += ", \"status\" :\"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"";
		}

		// A personal account must also match its personal account number, which narrows the result
		// to third parts using that sub-account.
		if (account instanceof PersonalAccount) {
			find += ",\"templateAccountEntry.listAccountOrdered.account.personalAccountNumber\": #";
			parameters.add(String.valueOf(((PersonalAccount)account).getPersonalAccountNumber()));
		}

		find += "}";

		return getCollection().find(find, parameters.toArray()).as(ThirdPart.class);
	}

	@Override
	public int updateAccountTemplate(Account oldAccount, Account newAccount) {
		if (oldAccount == null || newAccount == null) {
			return 0;
		} else {
			// Get all the affected third parts
			List<ThirdPart> thirdParts = Lists.newArrayList(getThirdpartsFromAccount(oldAccount.getBuyerID(), oldAccount, false));

			// Replace the old account in third part by the new one
			thirdParts.forEach(thirdPart -> {
				// Each third part is rewritten in memory and saved separately, so a failure
				// part-way leaves the earlier ones already saved. The return value is the number
				// loaded.
				thirdPart.updateTemplateAccountEntryAccount(oldAccount, newAccount);
				save(thirdPart);
			});
			return thirdParts.size();
		}
	}

		// Change the @sharable status to @isSharable
		@Override
		public int updateThirdPartSharable(String buyerID, boolean isSharable) {
			// The flag is concatenated as true or false into the $set and applied to every third
			// part of the buyer. The result is the number of documents matched.
			return getCollection().update("{buyerID : #}", buyerID).multi().with("{$set : {sharable: "+isSharable+"}}").getN();
		}

		@Override
		public int removeInactive() {
			// Deletes every third part flagged STANDBY by removeThirdPart or
			// updateThirdPartStatusByBuyer.
			return getCollection().remove("{\"status\": \"" + AThirdPart.STATUS_CORPORATE.STANDBY.name() + "\"}").getN();
		}

		@Override
		public int removeOrphan(List<String> pBuyersID) {

			// Deletes third parts whose buyerID is not in the list. With a null or empty list the
			// $nin list is empty, so every document matches and is removed.
			List<String> notInID = new ArrayList<>();

			if(pBuyersID != null && !pBuyersID.isEmpty()) {
				notInID = pBuyersID;
			}

			return getCollection().remove("{buyerID: { $nin: #}}", notInID).getN();

		}

	@Override
	public int deleteAssociatedTemplate(String buyerID, String associatedTemplateID) {
		if (buyerID == null) {
			return 0;
		}
		// Updates all documents for Constant.ID_ALL, otherwise every third part whose buyerID is
		// the given buyer. Each one has its detailsTemplates entries with that parentID pulled.
		Update update = getCollection().update("{}");
		if(!buyerID.equals(Constant.ID_ALL)) {
			 update = getCollection().update("{buyerID : #}", buyerID);
		}

		return update
				.multi()
				.with("{ $pull: { \"detailsTemplates\": { parentID: # }}} ", associatedTemplateID)
				.getN();
	}

	@Override
	public Iterable<ThirdPart> getThirdPartAssociatedToTemplate(String templateID) {
		return getFindSharedThirdPart(templateID)
				.as(ThirdPart.class);
	}

	private Find getFindSharedThirdPart(String templateID) {
		// Shared by the listing and the sharing check: it finds active third parts holding a
		// detailsTemplates entry with this id, a filter backed by the DetailsTemplates index.
		return  this.getCollection()
				.find("{$and:[{\"detailsTemplates.id\" : # },{\"status\" : \"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() +"\"}]}", templateID);

	}

	/**
	 *   Search if the template associated to the third part is a shared ( used by more than one third part)
	 * @param idTemplate
	 * @return boolean shared
	 */
	@Override
	public boolean isSharedAssociatedTemplate(String idTemplate) {
		// More than one active third part referencing the template means the template is shared.
		// One or none gives false.
		long nbThirdParts = getFindSharedThirdPart(idTemplate)
				.limit(2)
				.as(ThirdPart.class)
				.count();

		return nbThirdParts > 1;
	}

	@Override
	public Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName(String thirdPartName, String parentID, String templateID, String buyerID) {
		// A minimum rate of 0 turns off the score filter in the overload below.
		return getAllSharableThirdPartsBySimilarName(thirdPartName, parentID, templateID, buyerID, 0);
	}

	@Override
	public Iterable<ThirdPart> getAllSharableThirdPartsBySimilarName(String thirdPartName, String parentID, String templateID, String buyerID, double minSimilarityRate ) {
		// Each clause pushed to listAdd that contains # has its value pushed to parameters right
		// after it, which keeps the binding order.
		List<String> listAdd = new ArrayList<>();
		List<Object> parameters = new ArrayList<>();
		// Mandatory conditions (listAdd is never empty)
		listAdd.add("{$text: {$search: #}}");
		parameters.add(thirdPartName);
		listAdd.add("{ sharable : true }");
		listAdd.add("{\"detailsTemplates.parentID\" : # }");
		parameters.add(parentID);
		listAdd.add("{\"status\" : \"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"}");


		if(templateID != null && !templateID.isEmpty()){
			listAdd.add("{\"detailsTemplates.id\" : {$ne : # }}");
			parameters.add(templateID);
		}
		if(buyerID != null && !buyerID.isEmpty()) {
			listAdd.add("{\"buyerID\" : # }");
			parameters.add(buyerID);
		}


		// $text must sit in the first $match stage and relies on the OnlyNameText text index. The
		// projection exposes the text score and keeps only name, detailsTemplates, values, buyerID
		// and _id, and the sort puts the best-scoring names first.
		Aggregate aggregation = getCollection()
				.aggregate("{$match:{$and : [" + String.join(",", listAdd) + "]}}", parameters.toArray())
				.and("{$project:{ score: { $meta: \"textScore\" }, name: 1, detailsTemplates: 1, values:1, buyerID: 1 }}")
				.and("{$sort:{ score: -1 }}");

		// The threshold is a later $match on the projected score. For example, a rate of 1.5 keeps
		// only documents scoring above 1.5, and a rate of 0 or less keeps all of them.
		if(minSimilarityRate >0) {
			aggregation = aggregation.and("{$match:{\"score\" : { $gt: " + minSimilarityRate + " } }}");
		}

		return aggregation.as(ThirdPart.class);

	}

	@Override
	public Iterable<ThirdPart> getThirdPartsByAutocomplete(String buyerId, String pTextToSearch, int nbMax,
			Autocomplete.SearchMode searchMode, DocumentType documentType) {

		// A null text searches like the empty text.
		String textToSearch = pTextToSearch != null ? pTextToSearch : "";
		String regexQuery = "";
		List<Object> parameters = new ArrayList<>();
		parameters.add(buyerId);

		// This check runs after the defaulting above, so a null text is accepted but a null mode
		// is not.
		if (searchMode == null) {
			throw new DaoDatabaseException("SearchMode parameter is null");
		}

		if (textToSearch != null && !textToSearch.isEmpty()) {
			// Quoting makes regex metacharacters in the user text literal. For example, a.b
			// becomes \Qa.b\E and matches only that exact sequence.
			textToSearch = Pattern.quote(textToSearch);
		}

		// START_WITH matches, by prefix, the name or any personal account number in the account
		// template, binding the same pattern twice for its two # markers. For example, the text ab
		// gives ((?i)^\Qab\E.*).
		if (searchMode == Autocomplete.SearchMode.START_WITH) {
			String startWithPattern = "((?i)^" + textToSearch + ".*)";
			parameters.add(startWithPattern);
			parameters.add(startWithPattern);
			regexQuery = "$or:[ { name:{ $regex: #, $options: \"i\" }}," +
					"{" +
					"  $and:[" +
					"      { templateAccountEntry: {$exists: true}}," +
					"      {" +
					"          templateAccountEntry.listAccountOrdered: {" +
					"              $elemMatch:{" +
					"                  account.personalAccountNumber: {" +
					"                      $regex: #," +
					"                      $options: \"i\" " +
					"                   }" +
					"              }" +
					"          }" +
					"      }" +
					"  ]}" +
					"]";
		} else if (searchMode == Autocomplete.SearchMode.CONTAIN) {
			// CONTAIN searches only the name, anywhere in it. Any other mode leaves regexQuery
			// empty, so the last clause is {} and matches everything.
			regexQuery = "name:{ $regex: #, $options: \"i\" }";
			parameters.add("((?i).*" + textToSearch + ".*)");
		}

		// buyerID is the first # in the query and was the first parameter added, so the regex
		// patterns bound above follow it in order. documentType supplies the partType.
		String query = "{" +
				"$and:[" +
				"         {buyerID : #}," +
				"         {partType : \"" + documentType.getPartType() + "\"}," +
				"         {$or:[{status :\"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"},{status: {$exists: false}}]}," +
				"{" + regexQuery + "}" +
				"]}";

		// Results are sorted by name and cut to nbMax before mapping. An nbMax of 0 leaves the
		// result unbounded in MongoDB.
		return getCollection().find(query, parameters.toArray()).sort("{name: 1}").limit(nbMax).as(ThirdPart.class);
	}

	@Override
	public Iterable<ThirdPart> getThirdPartsByBuyerAndDifferentValue(String buyerId,
			List<DetectedValueInfo> pValues, AThirdPart.THIRD_PART_TYPE partType) throws DaoDatabaseException {

		// The buyer clause is a plain JSON string without # markers, so it adds no parameters to
		// the value query.
		List<String> facultativeInfos = Collections.singletonList(new BasicDBObject("buyerID", buyerId).toString());

		return getThirdPartByValues(pValues, partType, facultativeInfos);

	}

	/**
	 *   All thirdParts will be returned if one of the detected value match. We need to get all thirdParts with the
	 * 	 Any detected value
     */
	private Iterable<ThirdPart> getThirdPartByValues(List<DetectedValueInfo> pValues, AThirdPart.THIRD_PART_TYPE partType,
													 List<String> facultativeInformationAnd)
	                                                 throws DaoDatabaseException {
		List<String> queryOr = new ArrayList<>();
		List<Object> parameters = new ArrayList<>();

		// A null list, like a list with no usable values below, yields an empty result without
		// querying.
		if(pValues == null) {
			return new ArrayList<>();
		}

		 pValues.forEach(value -> {

		 	// Entries missing the object, id or value are skipped. The value is inlined after
		 	// DataUtil.formatJsonValue while the id goes through a # parameter, so parameters
		 	// stays aligned with queryOr.
		 	if(value != null && value.getId() != null && value.getValue() != null) {

				// $elemMatch requires id and value to match within the same element of values.
				queryOr.add("{ values: { $elemMatch: { id: #" +
						", value: \"" + DataUtil.formatJsonValue(value.getValue()) + "\" } } }");
				parameters.add(String.valueOf(value.getId()));
			}
		});

		if(queryOr.isEmpty()) {
			return new ArrayList<>();
		}


		List<String> queryAnd = new ArrayList<>();

		// The final filter combines, with $and, the part type, the live-status rule, any one of
		// the value clauses and then the caller's extra clauses.
		queryAnd.add("{partType: \"" + partType.name() + "\"}");
		queryAnd.add("{$or:[{ status :\"" + AThirdPart.STATUS_CORPORATE.ACTIVE.name() + "\"},{ status: { $exists: false }}]}");
        queryAnd.add("{$or:[" + String.join(",", queryOr) + "]}");

        if (facultativeInformationAnd != null && !facultativeInformationAnd.isEmpty()) {
            queryAnd.addAll(facultativeInformationAnd);
        }


		return getCollection().find("{ $and:[" + String.join(",", queryAnd) + "]}", parameters.toArray()).as(ThirdPart.class);
	}

    @Override
    public Iterable<ThirdPart> getSharableThirdPartsByBuyerAndDifferentValue(List<DetectedValueInfo> pValues,
                                                                             AThirdPart.THIRD_PART_TYPE partType)
            throws DaoDatabaseException {

        // Limits the value match to sharable third parts of any buyer.
        List<String> facultativeInfos = Collections.singletonList("{sharable : true}");

        return getThirdPartByValues(pValues, partType, facultativeInfos);

    }

    @Override
    public void putIndexOnThirdPartCollection() throws DaoDatabaseException {



		// Compound index on buyerID and corporateNumber for the number lookups. Each index gets an
		// explicit name through its options object.
		BasicDBObject keyIndex = new BasicDBObject("buyerID", 1);
		keyIndex.append("corporateNumber", 1);


		BasicDBObject optionIndex = new BasicDBObject("name", "BuyerIDCorporateName");

		BasicDBObject keyIndexName = new BasicDBObject("name", 1);

		BasicDBObject optionIndexName = new BasicDBObject("name", "OnlyName");

        BasicDBObject keyIndexNameText = new BasicDBObject("name", "text");

        BasicDBObject optionIndexNameText = new BasicDBObject("name", "OnlyNameText");

		BasicDBObject keyIndexStatus = new BasicDBObject("status", 1);

		BasicDBObject optionIndexStatus = new BasicDBObject("name", "OnlyStatus");

        BasicDBObject keyIndexDetailsTemplate = new BasicDBObject("detailsTemplates.id", 1);

        BasicDBObject optionIndexDetailsTemplate = new BasicDBObject("name", "DetailsTemplates");


		// createIndex leaves an existing index with the same keys and options in place, so
		// repeated construction changes nothing.
		getCollection().getDBCollection().createIndex(keyIndex, optionIndex);
		getCollection().getDBCollection().createIndex(keyIndexName, optionIndexName);
        getCollection().getDBCollection().createIndex(keyIndexNameText, optionIndexNameText);
        getCollection().getDBCollection().createIndex(keyIndexStatus, optionIndexStatus);
        getCollection().getDBCollection().createIndex(keyIndexDetailsTemplate, optionIndexDetailsTemplate);
	}

	@Override
	public ThirdPart getThirdPartByID(String pThirdPartID) {
		// Accepts an ACTIVE or missing status, so a STANDBY third part is not returned by id. The
		// id must parse as an ObjectId.
		return getCollection().findOne("{_id: #, $or : [ {status: \"" + AThirdPart.STATUS_CORPORATE.ACTIVE + "\"}, {status: {$exists: false}}]}", new ObjectId(pThirdPartID)).as(ThirdPart.class);
	}

	@Override
	public ThirdPart getThirdPartByNumber(String corporateNumber, String buyerID) throws UnknownHostException {
		// No status filter applies, so STANDBY third parts are found here.
		return getCollection().findOne("{corporateNumber: #, buyerID: #}", corporateNumber, buyerID).as(ThirdPart.class);
	}

	@Override
	public boolean removeThirdPart(String pThirdPartID) {
		// Soft delete: returns true when a document with that id was matched and set to STANDBY.
		return updateThirdPartStatus(pThirdPartID, AThirdPart.STATUS_CORPORATE.STANDBY);

	}

	private boolean updateThirdPartStatus(String id, AThirdPart.STATUS_CORPORATE status_corporate) {
		return getCollection().update(new ObjectId(id)).with("{$set : {status: \"" + status_corporate.name() + "\"}}").getN() > 0;
	}

	@Override
	public int updateThirdPartStatusByBuyer(String buyerID, AThirdPart.STATUS_CORPORATE status_corporate) {
		// Sets the status of every third part of the buyer and returns the matched count. Setting
		// STANDBY here makes them eligible for removeInactive.
		return getCollection().update("{\"buyerID\": #}", buyerID).multi().with("{$set : {status: \"" + status_corporate.name() + "\"}}").getN();
	}

	@Override
	public void saveThirdPart(ThirdPart pThirdPart) throws DaoDatabaseException {
		// createTemplateIDIfNecessary runs on the bean before it is written.
		pThirdPart.createTemplateIDIfNecessary();
		getCollection().save(pThirdPart);
	}

}
